package app.model;

/**
 * An application to reprint a student card, as the school's server lists it. status: the
 * application's state; shippingMethod 1 pick-up, 2 delivery (to shippingDistrict "HONGKONG",
 * "KOWLOON" or "NEWTERRITORIES").
 */
public class ReprintCardItem {

    /** The application's record id on the school's server (RecordID). */
    public int recordId;

    /** The card photo's path under the school's base URL. */
    public String imagePath;

    public String referenceNo;

    public String reprintReason;

    public String applicationDate;

    public int status;

    public float replacementFee;

    public float shippingFee;

    public float totalFee;

    public String paymentMethod;

    public String paymentDate;

    public String rejectReason;

    public String cancellationDate;

    public int shippingMethod;

    public String recipientName;

    public String recipientPhone;

    public String shippingAddress;

    public String shippingDistrict;
}
