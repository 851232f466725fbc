package com.torvinor.module.ua.entity

/**
 * Body of operateAgreement: the user's choice (ACCEPT or DENY) on one agreement version.
 */
class OperateAgreementEntity {
    var agreementId: Int = 0
    var agreementVersion: Int = 0
    var operation: String = ""
    var token: String? = null
    var uid: String? = null

    fun toMap(): Map<String, Any?> = mapOf(
        "agreementId" to agreementId,
        "agreementVersion" to agreementVersion,
        "operation" to operation,
        "token" to token,
        "uid" to uid
    )
}
