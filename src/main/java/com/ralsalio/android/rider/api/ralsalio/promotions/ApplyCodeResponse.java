/*
 * Response to applying a promotion or referral code: the resulting Referral and a message to show,
 * in addition to the inherited response fields.
 */
package com.ralsalio.android.rider.api.ralsalio.promotions;

import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.model.Referral;

public class ApplyCodeResponse extends DivvyDefaultResponse{

    private Referral referralCode;

    private String promoMessage;

    public Referral getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(Referral referralCode) {
        this.referralCode = referralCode;
    }

    public String getPromoMessage() {
        return promoMessage;
    }

    public void setPromoMessage(String promoMessage) {
        this.promoMessage = promoMessage;
    }


}
