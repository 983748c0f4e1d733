/*
 * Provides one lazily created shared holder for a RegularTripOfferTemplate, which is set and read
 * through its accessors. The private constructor means getInstance is the only way to obtain it.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;

public class RegularTripOfferConversation {

    private static RegularTripOfferConversation instance;

    private RegularTripOfferConversation() {
    }

    public static RegularTripOfferConversation getInstance() {
        if (instance == null) {
            instance = new RegularTripOfferConversation();
        }
        return instance;
    }

    public void reset(){

    }

    private RegularTripOfferTemplate regularOffer;

    public RegularTripOfferTemplate getRegularOffer() {
        return regularOffer;
    }

    public void setRegularOffer(RegularTripOfferTemplate regularOffer) {
        this.regularOffer = regularOffer;
    }
}
