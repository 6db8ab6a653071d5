/*
 * Builds the HTTP stack for the remote layer as a chain. An OkHttpClient with 30-second timeouts
 * and logging that depends on the build type feeds a Retrofit instance with a Gson converter. That
 * Retrofit instance then generates the XtreamApiService implementation. Every provider here is a
 * singleton, so one client, with its connection pool, serves all API calls.
 */
package com.evdavel.xp.di

import android.content.Context
import android.content.pm.ApplicationInfo
import com.evdavel.xp.data.remote.M3uParser
import com.evdavel.xp.data.remote.XtreamApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(@ApplicationContext context: Context): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // Only a debuggable build logs: BODY logs the full headers and bodies of every request and
        // response (account credentials included), and buffers each body in memory to do it.
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        logging.level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // Each timeout applies to a single phase or wait, so a slow but steady download can run
        // longer than 30 seconds in total without failing.
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // Retrofit requires a base URL.
        return Retrofit.Builder()
            .baseUrl("http://localhost/") // Placeholder
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun provideXtreamApiService(retrofit: Retrofit): XtreamApiService {
        // Retrofit generates the implementation from the interface's annotations, using the client
        // and the Gson converter set up above.
        return retrofit.create(XtreamApiService::class.java)
    }
    
    @Provides
    @Singleton
    fun provideM3uParser(): M3uParser {
        // The parser has no dependencies and is shared as one instance.
        return M3uParser()
    }
}
