package com.example.isapscanner.APISetup

import databaseHelper.linesManagement.LinesApiResponse
import databaseHelper.routesManagement.RoutesApiResponse
import databaseHelper.settingsManagement.SettingsApiResponse
import databaseHelper.tasksManagement.TaskApiResponse
import databaseHelper.userManagement.UsersAPIResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Interface defining API endpoints for network communication.
 * Uses Retrofit annotations to configure HTTP requests.
 */
interface APIServers
{
    /**
     * Retrieves user information from the server.
     *
     * @param language The language code, sent as "lng"
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The device phone number
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @return [Response] containing [UsersAPIResponse] with user data
     */
    @GET("imsg.php")
    suspend fun getUsers(
        @Query("lng") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String
    ): Response<UsersAPIResponse>

    /**
     * Retrieves all line information from the server.
     *
     * @param language The language code
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The phone number of the device
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @return [Response] containing [LinesApiResponse] with line data
     */
    @GET("imsg.php")
    suspend fun getLines(
        @Query("language") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String,
    ): Response<LinesApiResponse>

    /**
     * Retrieves line information from the server for a specific user and route.
     *
     * @param language The language code
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The phone number of the device
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @param user The user identifier
     * @param route The route identifier
     * @return [Response] containing [LinesApiResponse] with line data
     */
    @GET("imsg.php")
    suspend fun getLinesFor(
        @Query("language") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String,
        @Query("user") user: String?,
        @Query("route") route: String
    ): Response<LinesApiResponse>

    /**
     * Retrieves route information from the server.
     *
     * @param language The language code
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The phone number of the device
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @return [Response] containing [RoutesApiResponse] with route data
     */
    @GET("imsg.php")
    suspend fun getRoutes(
        @Query("language") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String,
    ): Response<RoutesApiResponse>

    /**
     * Retrieves route information from the server for a specific user and route.
     *
     * @param language The language code
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The phone number of the device
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @param user The user identifier
     * @param route The route identifier
     * @return [Response] containing [RoutesApiResponse] with route data
     */
    @GET("imsg.php")
    suspend fun getRoutesFor(
        @Query("language") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String,
        @Query("user") user: String?,
        @Query("route") route: String
    ): Response<RoutesApiResponse>

    /**
     * Retrieves application settings from the server.
     *
     * @param language The language code
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The phone number of the device
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @return [Response] containing [SettingsApiResponse] with application settings
     */
    @GET("imsg.php")
    suspend fun getSettings(
        @Query("language") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String,
    ): Response<SettingsApiResponse>

    /**
     * Retrieves task information from the server.
     *
     * @param language The language code
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The phone number of the device
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @return [Response] containing [TaskApiResponse] with task data
     */
    @GET("imsg.php")
    suspend fun getTasks(
        @Query("language") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String,
    ): Response<TaskApiResponse>

    /**
     * Retrieves task information from the server for a specific user and route.
     *
     * @param language The language code
     * @param action The action to perform
     * @param dbname The database to use for this operation
     * @param number The phone number of the device
     * @param deviceId The unique device identifier
     * @param date Date of last synchronization
     * @param user The user identifier
     * @param route The route identifier
     * @return [Response] containing [TaskApiResponse] with task data
     */
    @GET("imsg.php")
    suspend fun getTasksFor(
        @Query("language") language: String,
        @Query("action") action: String,
        @Query("dbname") dbname: String,
        @Query("phoneno") number: String,
        @Query("phoneid") deviceId: String,
        @Query("lastsync") date: String,
        @Query("user") user: String?,
        @Query("route") route: String
    ): Response<TaskApiResponse>

    /**
     * Sends user update data to the server.
     * Uses multipart form data to transmit user information.
     *
     * @param querys Common query parameters
     * @param action The action to perform (defaults to "mobileuserupdate")
     * @param fields User data to be updated
     * @return [Response] containing update status as Map<String, Any>
     */
    @Multipart
    @POST("imsg.php")
    suspend fun sendUserUpdate(
        @QueryMap querys: Map<String, String>, // Include common query parameters
        @Query("action") action: String = "mobileuserupdate", // Define the action for this endpoint
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, // User data
    ): Response<Map<String, Any?>>


    /**
     * Sends line update data to the server.
     * Uses multipart form data to transmit line information.
     *
     * @param querys Common query parameters
     * @param action The action to perform (defaults to "mobilelineupdate")
     * @param fields Line data to be updated
     * @return [Response] containing update status as Map<String, Any>
     */
    @Multipart
    @POST("imsg.php")
    suspend fun sendLineUpdate(
        @QueryMap querys: Map<String, String>, // Include common query parameters
        @Query("action") action: String = "mobilelineupdate", // Define the action for this endpoint
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, // Line data
    ): Response<Map<String, Any?>>

    /**
     * Sends route event update data to the server.
     * Uses multipart form data to transmit route event information.
     *
     * @param querys Common query parameters
     * @param action The action to perform (defaults to "mobilerouteeventupdate")
     * @param fields Route event data to be updated
     * @return [Response] containing update status as Map<String, Any>
     */
    @Multipart
    @POST("imsg.php")
    suspend fun sendRouteEventsUpdate(
        @QueryMap querys: Map<String, String>, // Include common query parameters
        @Query("action") action: String = "mobilerouteeventupdate", // Define the action for this endpoint
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, // Route event data
    ): Response<Map<String, Any?>>

    /**
     * Sends task update data to the server.
     * Uses multipart form data to transmit task information.
     *
     * @param querys Common query parameters
     * @param action The action to perform (defaults to "mobiletaskupdate")
     * @param fields Task data to be updated
     * @return [Response] containing update status as Map<String, Any>
     */
    @Multipart
    @POST("imsg.php")
    suspend fun sendTaskUpdate(
        @QueryMap querys: Map<String, String>, // Include common query parameters
        @Query("action") action: String = "mobiletaskupdate", // Define the action for this endpoint
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, // Task data
    ): Response<Map<String, Any?>>

    /**
     * Sends route update data to the server.
     * Uses multipart form data to transmit route information.
     *
     * @param querys Common query parameters
     * @param action The action to perform (defaults to "mobilerouteupdate")
     * @param fields Route data to be updated
     * @return [Response] containing update status as Map<String, Any>
     */
    @Multipart
    @POST("imsg.php")
    suspend fun sendRouteUpdate(
        @QueryMap querys: Map<String, String>, // Include common query parameters
        @Query("action") action: String = "mobilerouteupdate", // Define the action for this endpoint
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, // Route data
    ): Response<Map<String, Any?>>

    /**
     * Sends picture update data to the server.
     * Uses multipart form data to transmit picture information including image file.
     *
     * @param querys Common query parameters
     * @param action The action to perform (defaults to "mobilepictureupdate")
     * @param repeat Optional "lastPicture" query value, omitted when null
     * @param fields Picture metadata as RequestBody parts
     * @param file The image file as MultipartBody.Part
     * @return [Response] containing update status as Map<String, Any>
     */
    @Multipart
    @POST("imsg.php")
    suspend fun sendPictureUpdate(
        @QueryMap querys: Map<String, String>, // Include common query parameters
        @Query("action") action: String = "mobilepictureupdate", // Define the action for this endpoint
        @Query("lastPicture") repeat: Int? = null,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, // Picture metadata
        @Part file: MultipartBody.Part,
    ): Response<Map<String, Any?>>

}
