package com.landaRen.sdk.analysis.internal

/**
 * The analytics host of each environment; overseas environments ("2", "3", "5") report abroad.
 */
object H {
    var url = "https://log-upload.example/sdk/dataUpload"
        private set

    fun setEnv(env: String?) {
        url = when (env) {
            "2", "3", "5" -> "https://log-upload-os.example/sdk/dataUpload"
            else -> "https://log-upload.example/sdk/dataUpload"
        }
    }
}
