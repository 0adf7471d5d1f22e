package picker;

/**
 * The payment waiting for a method in MultiplePaymentDialogFragment: the ToPayFragment that asked
 * (owner) and the three values it passes on unchanged to the payment starter of the method picked
 * (first the amount, second the record, third the item name).
 */
public final class MerchantSelectListener {

    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;

    public MerchantSelectListener(Object owner, Object first, Object second, Object third) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
