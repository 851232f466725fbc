package com.torvinor.module.ua.entity

/**
 * One agreement of a user: why it is to be shown (AGREEMENT_UPDATE, NEW_AGREEMENT), the user's
 * choice (e.g. DENIED), its title and page, and the ids the choice is reported with.
 */
class AgreementInfoEntity {
    var userStatus: String? = null
    var contentUrl: String? = null
    var title: String? = null
    var reason: String? = null
    var agreementVersion: Int = 0
    var agreementId: Int = 0
}
