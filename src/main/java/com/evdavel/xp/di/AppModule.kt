/*
 * Provides the app's storage, settings and repository to Hilt, along with the use cases built on
 * the repository. The Room database, the preferences file and the repository are singletons, so
 * every consumer shares one instance of each. The DAO and the use cases are unscoped and built
 * anew per injection, but each wraps that same database or repository. The repository takes its
 * API service and M3U parser from NetworkModule.
 */
package com.evdavel.xp.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.evdavel.xp.data.local.AppDatabase
import com.evdavel.xp.data.local.ChannelDao
import com.evdavel.xp.data.remote.M3uParser
import com.evdavel.xp.data.remote.XtreamApiService
import com.evdavel.xp.data.repository.IptvRepositoryImpl
import com.evdavel.xp.domain.repository.IptvRepository
import com.evdavel.xp.domain.use_cases.AuthenticateUserUseCase
import com.evdavel.xp.domain.use_cases.GetCategoriesUseCase
import com.evdavel.xp.domain.use_cases.GetStreamUrlUseCase
import com.evdavel.xp.domain.use_cases.ParseM3uUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // The file name "evdavel.db" fixes where the data lives on disk; changing it makes the app
        // open a new, empty database.
        return Room.databaseBuilder(context, AppDatabase::class.java, "evdavel.db").build()
    }

    @Provides
    fun provideChannelDao(database: AppDatabase): ChannelDao {
        return database.channelDao()
    }

    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        // This preferences file is separate from the "hero_activation" file that DeviceHardwareId
        // writes, so keys stored here never collide with the saved device key.
        return context.getSharedPreferences("evdavel_prefs", Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    fun provideIptvRepository(
        apiService: XtreamApiService,
        m3uParser: M3uParser,
        channelDao: ChannelDao,
        prefs: SharedPreferences
    ): IptvRepository {
        return IptvRepositoryImpl(apiService, m3uParser, channelDao, prefs)
    }

    @Provides
    fun provideAuthenticateUserUseCase(repository: IptvRepository): AuthenticateUserUseCase {
        return AuthenticateUserUseCase(repository)
    }

    @Provides
    fun provideGetCategoriesUseCase(repository: IptvRepository): GetCategoriesUseCase {
        return GetCategoriesUseCase(repository)
    }

    @Provides
    fun provideGetStreamUrlUseCase(): GetStreamUrlUseCase {
        // Takes no dependencies, so Hilt needs nothing else to build it.
        return GetStreamUrlUseCase()
    }
    
    @Provides
    fun provideParseM3uUseCase(repository: IptvRepository): ParseM3uUseCase {
        return ParseM3uUseCase(repository)
    }
}
