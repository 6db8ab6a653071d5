/*
 * Exposes IptvRepository.parseM3u as an injectable callable: invoking it with a playlist URL
 * returns the repository's Result of live channels unchanged.
 */
package com.evdavel.xp.domain.use_cases

import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.domain.repository.IptvRepository
import javax.inject.Inject

class ParseM3uUseCase @Inject constructor(
    private val repository: IptvRepository
) {
    suspend operator fun invoke(url: String): Result<List<LiveChannel>> {
        return repository.parseM3u(url)
    }
}
