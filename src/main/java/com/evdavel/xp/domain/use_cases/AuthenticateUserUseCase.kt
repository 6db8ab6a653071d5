/*
 * Wraps IptvRepository.authenticate as an injectable callable, so callers invoke the use case like
 * a function and get its Result unchanged.
 */
package com.evdavel.xp.domain.use_cases

import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.repository.IptvRepository
import javax.inject.Inject

class AuthenticateUserUseCase @Inject constructor(
    private val repository: IptvRepository
) {
    suspend operator fun invoke(credentials: UserCredentials): Result<Boolean> {
        return repository.authenticate(credentials)
    }
}
