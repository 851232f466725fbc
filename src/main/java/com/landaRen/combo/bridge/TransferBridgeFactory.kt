/*
 * Lazily creates and caches one process-wide ITransferBridge by reflection, trying the Unity
 * implementation first and the Unreal one only when that class is absent.
 */
package com.landaren.combo.bridge

object TransferBridgeFactory {
    private var mBridgeImpl: ITransferBridge? = null

    /**
     * 优先加载Unity桥接实现，不存在时加载Unreal桥接实现
     */
    @Synchronized
    fun loadITransferBridge(): ITransferBridge {
        if (mBridgeImpl == null) {
            try {
                val clazz = Class.forName("com.landaren.torvinor.ComboForUnity")
                mBridgeImpl = clazz.newInstance() as ITransferBridge
            } catch (e: ClassNotFoundException) {
                // Reached only on ClassNotFoundException; a missing Unreal class throws to the
                // caller.
                val clazz = Class.forName("com.landaren.torvinor.ComboForUnreal")
                mBridgeImpl = clazz.newInstance() as ITransferBridge
            }
        }
        return mBridgeImpl
            ?: throw RuntimeException("TransferBridgeFactory: cannot load service " + ITransferBridge::class.java.name)
    }
}
