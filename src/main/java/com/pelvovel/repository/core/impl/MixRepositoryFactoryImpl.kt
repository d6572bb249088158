/*
 * Lazily created singleton for the empty mix factory; the private constructor blocks other
 * instances.
 */
package com.pelvovel.repository.core.impl

import com.pelvovel.repository.core.MixRepositoryFactory

class MixRepositoryFactoryImpl private constructor() : MixRepositoryFactory {

    companion object {
        val instance: MixRepositoryFactoryImpl by lazy { MixRepositoryFactoryImpl() }
    }
}
