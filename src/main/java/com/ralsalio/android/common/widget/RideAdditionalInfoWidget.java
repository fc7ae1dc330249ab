/*
 * Displays and edits a ride's extra requests: wheelchair access, a baggage count from 0 to 5 and a
 * note to the driver. A LinearLayout inside the card holds one of two views at a time: a compact
 * row of icons, or an editor with a switch, plus and minus buttons and a text field. An animated
 * layout transition swaps them. Every edit writes straight into the held Ride.AdditionalInfo and,
 * when not frozen, schedules a return to the icon row three seconds later; a counter lets only the
 * latest schedule act, and a shown soft keyboard cancels it. setAdditionalInfo must come before
 * setFrozen or any edit, since both read that object.
 */
package com.ralsalio.android.common.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.model.Ride;

public class RideAdditionalInfoWidget
        extends android.support.v7.widget.CardView
        implements SoftKeyboardDetector.OnSoftKeyboardListener {

    /**
     * Edited in place by every control; a null passed to setAdditionalInfo is replaced, so it is
     * non-null once that has run.
     */
    Ride.AdditionalInfo additionalInfo;
    /**
     * True while the editor is showing; the auto-hide runnable checks it and does nothing once the
     * icons are back.
     */
    boolean editing;
    /**
     * Auto-hide token: each schedule or keyboard show increments it, and a posted runnable acts
     * only if the value still equals the one it captured.
     */
    int pendingHideId;

    SwitchCompat wheelchairSwitch;
    EditText noteEditText;
    ImageView notesIcon;

    private LinearLayout container;

    private View highlightView;
    private View editorView;
    private LinearLayout highlightContainer;
    private View minusButton;
    private View plusButton;
    private ImageView wheelchairIcon;
    private ImageView baggageIcon;

    /**
     * Copy of the baggage count kept in step with additionalInfo and held to 0 through 5 by the
     * buttons.
     */
    private int baggageCount;
    private TextView baggageCountView;
    private SoftKeyboardDetector keyboardDetector;
    /**
     * When true the controls change nothing and no auto-hide is scheduled, but the editor can
     * still be opened to view the values.
     */
    private boolean frozen;

    public RideAdditionalInfoWidget(Context context) {
        super(context);
        initViews(context, null);
    }

    public RideAdditionalInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public RideAdditionalInfoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(final Context context, AttributeSet attrs) {
        // Set container
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The transition animates the swap between icon row and editor; the minimum height keeps
        // the card from collapsing while one view leaves and the other enters.
        container.setLayoutTransition(createLayoutTransition());
        container.setMinimumHeight(
                context.getResources().getDimensionPixelSize(R.dimen.height_min_additionalInfo));
        addView(container);

        // Set highlight view
        highlightView = inflate(context, R.layout.view_additional_info_highlight, null);
        highlightContainer = (LinearLayout) highlightView.findViewById(R.id.viewGroup_highlightContainer);
        highlightView.findViewById(R.id.button_overflow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditor();
            }
        });
        // The highlight row itself also opens the editor
        highlightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditor();
            }
        });

        // Set editor view
        editorView = inflate(context, R.layout.view_additional_info_editor, null);

        // Configure wheelchair Switch
        wheelchairSwitch = (SwitchCompat) editorView.findViewById(R.id.switch_wheelchair);
        wheelchairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RideAdditionalInfoWidget.this.onWheelchairChanged(isChecked);
            }
        });
        wheelchairSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onWheelchairChanged(RideAdditionalInfoWidget.this.wheelchairSwitch.isChecked());
            }
        });

        // Configure baggage controls
        minusButton = editorView.findViewById(R.id.button_minus);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementBaggage();
            }
        });
        plusButton = editorView.findViewById(R.id.button_plus);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementBaggage();
            }
        });
        baggageCountView = (TextView) editorView.findViewById(R.id.textView_baggageCount);

        // Configure note to driver edit text
        noteEditText = (EditText) editorView.findViewById(R.id.editText_noteToDriver);
        // Runs on every change, including text set by updateEditorViews, and stores the note
        // trimmed, so leading and trailing spaces do not reach additionalInfo.
        noteEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                String newNote = noteEditText.getText().toString().trim();
                String oldNote = additionalInfo.getNote();
                additionalInfo.setNote(newNote);
                // Only a change between empty and non-empty recolours the icon: typing "a" into an
                // empty note turns it black, and further letters change nothing.
                boolean emptyStateChanged = TextUtils.isEmpty(oldNote) != TextUtils.isEmpty(newNote);
                if (emptyStateChanged) {
                    notesIcon.getDrawable().mutate().setColorFilter(
                            !TextUtils.isEmpty(additionalInfo.getNote())
                                    ? ContextCompat.getColor(getContext(), android.R.color.black)
                                    : ContextCompat.getColor(getContext(), R.color.dividerDark),
                            PorterDuff.Mode.SRC_ATOP
                    );
                }
            }
        });
        wheelchairIcon = (ImageView) editorView.findViewById(R.id.imageView_wheelchair);
        baggageIcon = (ImageView) editorView.findViewById(R.id.imageView_baggage);
        notesIcon = (ImageView) editorView.findViewById(R.id.imageView_notesIcon);

        // Done
        this.editing = false;
        // The widget starts on the icon row; the editor is inflated but stays unattached until
        // showEditor.
        container.addView(highlightView);
        keyboardDetector = new SoftKeyboardDetector(getRootView());
    }

    private LayoutTransition createLayoutTransition() {
        LayoutTransition layoutTransition = new LayoutTransition();
        // Resizing runs 300ms with no delay; an entering view appears over 300ms after a 300ms
        // delay, once the resize is done, while a leaving view disappears in 1ms.
        layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 300);
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        layoutTransition.setDuration(LayoutTransition.APPEARING, 300);
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 300);
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, 1);
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        return layoutTransition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached and removed on detach, so the detector
        // stops calling into a widget that is off screen.
        keyboardDetector.addListener(this);
        Log.d("devuser", "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        keyboardDetector.removeListener(this);
        Log.d("devuser", "onDetachedFromWindow");
    }

    /**
     * A null argument becomes a new empty AdditionalInfo, so later code reads it without checks;
     * the icon row and editor are then redrawn from it.
     */
    public void setAdditionalInfo(Ride.AdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
        if (this.additionalInfo == null) {
            this.additionalInfo = new Ride.AdditionalInfo();
        }
        baggageCount = this.additionalInfo.getBaggage();
        updateHighlightIcons();
        updateEditorViews();
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        // Frozen disables the buttons and switch clicks and gives the note TYPE_NULL input, so the
        // keyboard cannot edit it; updateEditorViews then shows a hint in place of an empty note.
        wheelchairSwitch.setClickable(!frozen);
        minusButton.setClickable(!frozen);
        minusButton.setEnabled(!frozen);
        plusButton.setClickable(!frozen);
        plusButton.setEnabled(!frozen);
        // Unfrozen, the note takes the layout's textMultiLine|textCapSentences again.
        noteEditText.setInputType(!frozen
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                : InputType.TYPE_NULL);
        updateEditorViews();
    }

    /**
     * This leaves the editor: when it is showing, the view swaps back to the icon row; otherwise
     * nothing happens.
     */
    public void resumeEditing() {
        if (editing) {
            showHighlight();
        }
    }

    /**
     * Rebuilds the icon row from scratch: one wheelchair icon, one filled bag icon per bag or a
     * single grey bag for none, then the note icon. For 3 bags, a wheelchair and no note the row
     * holds five icons, the first four black and the note icon grey.
     */
    final void updateHighlightIcons() {
        highlightContainer.removeAllViews();
        highlightContainer.addView(createIcon(
                R.drawable.ic_accessible_black_24dp, additionalInfo.isWheelchair()));
        int baggage = additionalInfo.getBaggage();
        if (baggage > 0) {
            for (int i = 0; i < baggage; ++i) {
                highlightContainer.addView(createIcon(
                        R.drawable.ic_business_center_black_24dp, true));
            }
        } else {
            highlightContainer.addView(createIcon(
                    R.drawable.ic_business_center_black_24dp, false));
        }
        highlightContainer.addView(createIcon(
                R.drawable.ic_format_list_bulleted_black_24dp,
                !TextUtils.isEmpty(additionalInfo.getNote())));
    }

    /**
     * Pushes the model back into the editor controls and tints each editor icon black when its
     * value is set and grey otherwise; mutate() gives each drawable its own state, so the tint
     * stays off other views using the same resource.
     */
    private void updateEditorViews() {
        wheelchairSwitch.setChecked(additionalInfo.isWheelchair());
        baggageCountView.setText(String.valueOf(additionalInfo.getBaggage()));
        // A frozen widget with no note shows a hint instead of an empty field; otherwise the note
        // text is set, which runs the note watcher again with the same value.
        if (frozen && TextUtils.isEmpty(additionalInfo.getNote())) {
            noteEditText.setText(null);
            noteEditText.setHint(R.string.hint_missingNoteToDriver);
        } else {
            noteEditText.setText(additionalInfo.getNote());
        }

        wheelchairIcon.getDrawable().mutate().setColorFilter(
                additionalInfo.isWheelchair()
                        ? ContextCompat.getColor(getContext(), android.R.color.black)
                        : ContextCompat.getColor(getContext(), R.color.dividerDark),
                PorterDuff.Mode.SRC_ATOP);
        baggageIcon.getDrawable().mutate().setColorFilter(
                additionalInfo.getBaggage() > 0
                        ? ContextCompat.getColor(getContext(), android.R.color.black)
                        : ContextCompat.getColor(getContext(), R.color.dividerDark),
                PorterDuff.Mode.SRC_ATOP);
        notesIcon.getDrawable().mutate().setColorFilter(
                !TextUtils.isEmpty(additionalInfo.getNote())
                        ? ContextCompat.getColor(getContext(), android.R.color.black)
                        : ContextCompat.getColor(getContext(), R.color.dividerDark),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The outgoing view is hidden before the swap, and the editor is added before the icon row is
     * removed, so the transition animates both. A frozen widget stays in the editor until
     * resumeEditing is called.
     */
    final void showEditor() {
        editing = true;
        highlightView.setVisibility(INVISIBLE);
        container.invalidate();
        editorView.setVisibility(VISIBLE);
        container.addView(editorView);
        container.removeView(highlightView);
        if (!frozen) {
            scheduleAutoHide();
        }
    }

    private void showHighlight() {
        editing = false;
        editorView.setVisibility(INVISIBLE);
        container.invalidate();
        highlightView.setVisibility(VISIBLE);
        container.addView(highlightView);
        container.removeView(editorView);
    }

    final void onWheelchairChanged(boolean checked) {
        additionalInfo.setWheelchair(checked);
        updateEditorViews();
        if (!frozen) {
            scheduleAutoHide();
        }
    }

    /**
     * Builds one icon for the row with a half-size right margin, tinted black when filled and grey
     * when not; the drawable is mutated first so the tint stays on this copy.
     */
    private ImageView createIcon(@DrawableRes int drawableRes, boolean filled) {
        Context context = this.getContext();
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.rightMargin = context.getResources().getDimensionPixelSize(
                R.dimen.activity_marginHalfSize);
        icon.setLayoutParams(layoutParams);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(
                    filled ? ContextCompat.getColor(context, android.R.color.black)
                            : ContextCompat.getColor(context, R.color.dividerDark),
                    PorterDuff.Mode.SRC_ATOP
            );
            icon.setImageDrawable(drawable);
        }
        return icon;
    }

    final void decrementBaggage() {
        // Ignored at 0, so the count cannot go negative; each accepted change updates the model,
        // the label and the tints, and restarts the auto-hide timer.
        if (baggageCount > 0) {
            baggageCount--;
            additionalInfo.setBaggage(baggageCount);
            baggageCountView.setText(String.valueOf(baggageCount));
            updateEditorViews();
            if (!frozen) {
                scheduleAutoHide();
            }
        }
    }

    final void incrementBaggage() {
        // Capped at 5: pressing plus at 5 changes nothing and does not restart the timer.
        if (baggageCount < 5) {
            baggageCount++;
            additionalInfo.setBaggage(baggageCount);
            baggageCountView.setText(String.valueOf(baggageCount));
            updateEditorViews();
            if (!frozen) {
                scheduleAutoHide();
            }
        }
    }

    /**
     * Example: an edit at t=0 sets the token to 1, and a second edit at t=2s sets it to 2; at t=3s
     * the first runnable sees 1 != 2 and does nothing, and at t=5s the second refreshes the icons
     * and returns to them.
     */
    private void scheduleAutoHide() {
        ++pendingHideId;
        final int scheduledId = pendingHideId;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The icons are rebuilt before switching back so they show the edits just made in
                // the editor.
                if (scheduledId == pendingHideId && editing) {
                    RideAdditionalInfoWidget.this.updateHighlightIcons();
                    RideAdditionalInfoWidget.this.resumeEditing();
                }
            }
        }, 3000L);
    }

    /**
     * Incrementing without posting a new runnable makes any pending auto-hide stale.
     */
    private void bumpPendingHideId() {
        pendingHideId++;
    }

    /**
     * While the keyboard is up the pending auto-hide is cancelled, so the editor stays open during
     * typing; the note cursor is shown.
     */
    @Override
    public void onKeyboardShown() {
        bumpPendingHideId();
        noteEditText.setCursorVisible(true);
    }

    /**
     * Hiding the keyboard restarts the three-second timer unless frozen, and hides the cursor.
     */
    @Override
    public void onKeyboardHidden() {
        if (!frozen) {
            scheduleAutoHide();
        }
        noteEditText.setCursorVisible(false);
    }
}
