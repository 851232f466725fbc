package com.torvinor.module.ua.entity

/**
 * Answer of getAgreementInfos: the user's agreements, the first one is the one shown.
 */
class AgreementInfosEntity {
    var infoEntities: List<AgreementInfoEntity?>? = null
}
