/*
 * A small replacement for the PayCards recognizer SDK (cards.pay.paycardsrecognizer.sdk), written for
 * this project because no registry here serves it. A recognised card as returned in the result
 * Intent under "RESULT_PAYCARDS_CARD".
 */
package cards.pay.paycardsrecognizer.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {

    private final String cardNumber;
    private final String cardHolderName;
    private final String expirationDate;

    protected Card(Parcel in) {
        cardNumber = in.readString();
        cardHolderName = in.readString();
        expirationDate = in.readString();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    /** The expiry date as printed on the card, e.g. "12/27". */
    public String getExpirationDate() {
        return expirationDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(cardHolderName);
        dest.writeString(expirationDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
