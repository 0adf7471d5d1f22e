package app.loading;

/**
 * What an Alipay H5 pay view knows of the window hosting it (com.alipay.sdk.m.c0.e_2.i).
 */
public interface PaymentState {
}
