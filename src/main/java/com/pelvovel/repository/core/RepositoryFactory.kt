/*
 * Single entry point for repository factories; each call returns the lazily built instance of the
 * remote, local or mix factory.
 */
package com.pelvovel.repository.core

import com.pelvovel.repository.core.impl.LocalRepositoryFactoryImpl
import com.pelvovel.repository.core.impl.MixRepositoryFactoryImpl
import com.pelvovel.repository.core.impl.RemoteRepositoryFactoryImpl

object RepositoryFactory {
    /**
     * Returns the concrete class, since the remote factory implements no interface.
     */
    fun remote(): RemoteRepositoryFactoryImpl = RemoteRepositoryFactoryImpl.instance

    fun local(): LocalRepositoryFactory = LocalRepositoryFactoryImpl.instance

    fun mix(): MixRepositoryFactory = MixRepositoryFactoryImpl.instance
}
