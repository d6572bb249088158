/*
 * Implements the local factory by handing out the instance property of the local account and misc
 * repository implementations. It holds no state of its own, so its getters can be called in any
 * order.
 */
package com.pelvovel.repository.core.impl

import com.pelvovel.repository.core.LocalRepositoryFactory
import com.pelvovel.repository.repository.local.LocalAccountRepository
import com.pelvovel.repository.repository.local.LocalMiscRepository
import com.pelvovel.repository.repository.local.impl.LocalAccountRepositoryImpl
import com.pelvovel.repository.repository.local.impl.LocalMiscRepositoryImpl

/**
 * The private constructor leaves the companion instance as the only way in.
 */
class LocalRepositoryFactoryImpl private constructor() : LocalRepositoryFactory {

    override fun accountRepository(): LocalAccountRepository = LocalAccountRepositoryImpl.instance
    override fun localMiscRepository(): LocalMiscRepository = LocalMiscRepositoryImpl.instance


    companion object {
        /**
         * Built on first access; Kotlin's default lazy mode is synchronized, so concurrent first
         * calls still get one object.
         */
        val instance: LocalRepositoryFactoryImpl by lazy { LocalRepositoryFactoryImpl() }
    }
}
