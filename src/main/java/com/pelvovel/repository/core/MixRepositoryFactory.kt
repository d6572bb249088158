/*
 * Contract with no methods; RepositoryFactory.mix() returns its implementation.
 */
package com.pelvovel.repository.core

interface MixRepositoryFactory {
}
