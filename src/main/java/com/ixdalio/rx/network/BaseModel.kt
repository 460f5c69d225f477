package com.ixdalio.rx.network

/** An answer that carries only the envelope. */
open class BaseModel : BaseResp()
