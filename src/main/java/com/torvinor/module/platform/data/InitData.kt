/*
 * Holds init flags with defaults: protocol and qrEnabled on, analysisType 1.
 */
package com.torvinor.module.platform.data

class InitData {
    var protocol = true;
    var qrEnabled = true;
    var analysisType = 1;
}
