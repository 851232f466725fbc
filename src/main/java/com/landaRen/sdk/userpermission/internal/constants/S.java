/*
 * Holds string keys whose names mostly mirror their values, but DISAGREEMENT holds
 * read_user_agreement_first, so search by value when tracing where a key is used.
 */
package com.landaRen.sdk.userpermission.internal.constants;

public interface S {

    String AGREE = "agree";
    String REFUSE = "refuse";
    String USER_AGREEMENT = "user_agreement";
    String USER_AGREEMENT_NOTICE = "user_agreement_notice";
    String PRIVACY = "privacy";
    String ENSURE = "ensure";
    String USER_AGREEMENT_NOTICE_PRIVACY = "user_agreement_notice_privacy";
    String USER_AGREEMENT_NOTICE_UA = "user_agreement_notice_ua";
    String DISAGREEMENT = "read_user_agreement_first";
    String UPDATE_NOTICE = "update_notice";
}
