package com.torvinor.support.base

/**
 * The version file of a downloaded string table: {"version": n}.
 */
class VersionEntity(val version: Int)
