package app.model;

import java.util.Date;

/**
 * A parent's answer to a student's RensaTec agreement (table rensatec_agreement): isAgreed 1 when
 * agreed, with the date it was signed.
 */
public class AgreementRecord {

    /** AgreementID on the school's server. */
    public int agreementId;

    public int isAgreed;

    public Date signDate;

    public int appStudentId;
}
