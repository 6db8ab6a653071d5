/*
 * Groups the live, VOD and series category lookups in one injectable class; each method passes the
 * credentials straight to the matching repository call and returns its Result unchanged.
 */
package com.evdavel.xp.domain.use_cases

import com.evdavel.xp.domain.models.Category
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.repository.IptvRepository
import javax.inject.Inject

class GetCategoriesUseCase @Inject constructor(
    private val repository: IptvRepository
) {
    suspend fun getLive(credentials: UserCredentials): Result<List<Category>> = repository.getLiveCategories(credentials)
    suspend fun getVod(credentials: UserCredentials): Result<List<Category>> = repository.getVodCategories(credentials)
    suspend fun getSeries(credentials: UserCredentials): Result<List<Category>> = repository.getSeriesCategories(credentials)
}
