package com.landaren.combo.bridge

/**
 * The engine bridge that TransferBridgeFactory loads (Unity or Unreal).
 */
interface ITransferBridge
