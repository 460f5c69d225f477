package com.ixdalio.rx.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object HttpUtil {
    private val executor = Executors.newFixedThreadPool(3)

    /** The shared pool for work that must stay off the main thread. */
    @JvmStatic
    fun getThreadPoolExecutor(): Executor = executor
}
