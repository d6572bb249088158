package com.pelvovel.repository

import com.pelvovel.universalib.OriginAppData

/**
 * Bare application for tests of the repository and base layers: the real OriginAppData start-up
 * (context, logger, updater) without the app's own.
 */
class RepositoryTestApp : OriginAppData() {
    /**
     * Every test runs as user id 0.
     */
    override fun getCurrentUserId(): Int = 0
}
