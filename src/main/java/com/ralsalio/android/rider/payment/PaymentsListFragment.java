/*
 * Lists payment cards in a RecyclerView that switches between three states: a progress bar while
 * no list has been given, an empty message for an empty list, and the rows otherwise. The host
 * pushes cards in through setCards; this fragment never fetches the list itself. A tap passes the
 * card to the host through OnCardListener. A long press opens an options dialog whose delete entry
 * leads to a confirmation dialog and then to removePaymentMethod, after which the host is told
 * through onCardDeleted.
 */
package com.ralsalio.android.rider.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseFragment;
import com.ralsalio.android.common.widget.BaseRecyclerAdapter;
import com.ralsalio.android.common.widget.SpaceItemDecoration;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.model.Card;

import io.card.payment.CardType;

import java.util.List;

public class PaymentsListFragment extends BaseFragment {

    /**
     * Implemented by the host activity; onAttach casts the context to it, so attaching to a host
     * without it throws ClassCastException.
     */
    public interface OnCardListener {
        void onCardSelected(Card card);
        void onCardDeleted(Card card);
    }

    /**
     * Reads the fragment's cards field directly, so setCards only has to notify it of the change.
     */
    private class CardsAdapter extends BaseRecyclerAdapter implements View.OnLongClickListener {

        @Override
        public long getItemId(int position) {
            // The hash of the card's id string serves as the stable id enabled in onViewCreated.
            return cards.get(position).getId().hashCode();
        }

        @Override
        public int getItemCount() {
            // A null list, which means nothing has been loaded yet, yields zero rows.
            return cards!=null?cards.size():0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindCardViewHolder((CardViewHolder)holder,i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createCardViewHolder(viewGroup,viewType);
        }

        public CardViewHolder createCardViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new CardViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_card, viewGroup, false));
        }

        public void bindCardViewHolder(CardViewHolder holder, int i) {
            // onLongClick reads the row position back from the item view's tag, so that tag must
            // hold the position when the listener fires.
            super.onBindViewHolder(holder, i);
            holder.itemView.setOnLongClickListener(this);

            Card card = cards.get(i);
            holder.bind(card);
        }

        @Override
        protected void onItemClick(View view, int position) {
            // Delegates the tapped card to the host, which decides whether it becomes the new
            // default.
            listener.onCardSelected(cards.get(position));
        }

        @Override
        public boolean onLongClick(final View view) {
            final int position = (int)view.getTag();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.title_card_options)
                    .items(new CharSequence[]{getString(R.string.button_delete)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // Index 0 is the dialog's only entry, Delete; the position comes from
                            // the tag read when the long press began.
                            switch (which) {
                                case 0:
                                    confirmDelete(position);
                                    break;
                            }
                        }
                    })
                    .show();
            // Returning true consumes the long press, so it does not also count as a click.
            return true;
        }
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.imageView_cardLogo) ImageView mImageViewCardLogo;
        @Bind(R.id.textView_cardNumber) TextView mTextViewCardNumber;
        @Bind(R.id.radioButton_default) RadioButton mRadioButtonDefault;

        public CardViewHolder(View view) {
            super(view);
            // Fills the three row views through the holder's view binder.
            ButterKnife.bind(this,view);
        }

        public void bind(Card card) {
            CardType cardType = card.getCardType();

            mImageViewCardLogo.setImageBitmap(cardType.imageBitmap(mImageViewCardLogo.getContext()));
            // The card type's number length is passed in so the masked number is built for that
            // type's digit count.
            mTextViewCardNumber.setText(card.getMaskedNumber(cardType.numberLength()));
            // The radio button follows each card's own isDefault flag, not the host's recorded
            // default.
            mRadioButtonDefault.setChecked(card.isDefault());
        }
    }

    @Bind(R.id.progress_loadingList) ProgressBar mProgressBarLoading;
    @Bind(R.id.textView_emptyMessage) TextView mTextViewEmptyMessage;
    @Bind(R.id.recyclerView_paymentsList) RecyclerView mRecyclerView;

    /**
     * Assigned in onAttach; the adapter's click handler and the delete callback call through it.
     */
    OnCardListener listener;

    /**
     * Null means no list has been given yet, which updateView shows as loading.
     */
    private List<Card> cards;
    private CardsAdapter adapter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnCardListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payments_list,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the recycler is configured and updateView runs, since both use the bound
        // fields.
        ButterKnife.bind(this, view);

        adapter = new CardsAdapter();
        // RecyclerView throws if stable ids are changed while the adapter has observers, so this
        // comes before setAdapter.
        adapter.setHasStableIds(true);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), R.dimen.activity_margin, true, true));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        // Until setCards is called, cards is still null here and the progress state is shown.
        updateView();
    }

    private void updateView() {

        // Example: null gives the progress bar, an empty list gives the message, and a list of two
        // cards shows two rows.
        if (cards ==null) {
            // loading
            showProgress();
        }
        else if(cards.isEmpty()) {
            // no data
            showEmptyMessage();
        }
        else {
            // has data
            showRecycler();
        }
    }

    void showRecycler() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBarLoading.setVisibility(View.GONE);
        mTextViewEmptyMessage.setVisibility(View.GONE);
    }

    void showProgress() {
        mRecyclerView.setVisibility(View.GONE);
        mProgressBarLoading.setVisibility(View.VISIBLE);
        mTextViewEmptyMessage.setVisibility(View.GONE);
    }

    void showEmptyMessage() {
        mRecyclerView.setVisibility(View.GONE);
        mProgressBarLoading.setVisibility(View.GONE);
        mTextViewEmptyMessage.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter exists only after onViewCreated, so calling this earlier fails; passing null
     * returns to the loading state.
     */
    public void setCards(List<Card> cards) {
        this.cards = cards;
        adapter.notifyDataSetChanged();
        updateView();
    }

    final void confirmDelete(final int position) {
        // The card is read here only for its last four digits in the message; deleteCard reads the
        // same position again when confirmed.
        Card card = cards.get(position);
        new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.dialog_deleteCardConfirmation,card.getLast4()))
                .positiveText(R.string.button_delete)
                .negativeText(R.string.button_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        deleteCard(position);
                    }
                })
                .show();
    }

    final void deleteCard(int position) {
        final Card card = cards.get(position);
        // Stays visible until the request's callback hides it.
        showProgressDialog(R.string.dialog_removing_card);
        RalsaLioApiClient.removePaymentMethod(card.getId()).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) {
                // Hidden before the branch so it closes on both success and failure.
                hideProgressDialog();

                if (task.isFaulted()) {
                    // A screen left while the request ran has no activity to show the error on.
                    if (isAdded()) {
                        new MaterialDialog.Builder(getActivity())
                                .content(task.getError().getLocalizedMessage())
                                .positiveText(android.R.string.ok)
                                .show();
                    }
                }
                else if(task.isCompleted()) {
                    // The row is not removed locally; the host reloads the list and calls setCards
                    // again.
                    listener.onCardDeleted(card);
                }

                // Completes the continuation chain with an empty task that no caller reads.
                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
