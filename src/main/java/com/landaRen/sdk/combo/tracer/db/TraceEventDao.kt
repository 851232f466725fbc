package com.landaren.sdk.combo.tracer.db

import com.torvinor.framework.module.report.db.ReportEventDao

/**
 * The trace events' queue: the framework's report queue.
 */
typealias TraceEventDao = ReportEventDao
