/*
 * Maps the app's server operations onto suspend functions that Retrofit turns into HTTP requests
 * under the relative api/v1 path, so each call resolves against whatever base URL the Retrofit
 * instance was built with. The endpoints cover auth, stock and shopping lists, homes and
 * invitations, recipes, the meal planner, community recipes, products, meters, vehicles and the
 * dashboard. Typed request classes are used where a model exists, while many create and update
 * calls take a loosely typed map, which leaves field names and value types to the caller. Most
 * functions return a decoded body, so Retrofit throws for non-2xx replies. The two that return
 * Response<Unit> hand the status back to the caller instead.
 */
package za.co.galbetro.pantry.data

import kotlin.Unit

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import za.co.galbetro.pantry.data.model.ActionResponse
import za.co.galbetro.pantry.data.model.AddBarcodeRequest
import za.co.galbetro.pantry.data.model.AddItemRequest
import za.co.galbetro.pantry.data.model.AddLooseRequest
import za.co.galbetro.pantry.data.model.AddLooseResponse
import za.co.galbetro.pantry.data.model.AddedResponse
import za.co.galbetro.pantry.data.model.AppVersionResponse
import za.co.galbetro.pantry.data.model.BarcodeResponse
import za.co.galbetro.pantry.data.model.BelowMinResponse
import za.co.galbetro.pantry.data.model.ClearRequest
import za.co.galbetro.pantry.data.model.ClearResponse
import za.co.galbetro.pantry.data.model.CommunityDetailResponse
import za.co.galbetro.pantry.data.model.CommunityListResponse
import za.co.galbetro.pantry.data.model.CommunityPreviewResponse
import za.co.galbetro.pantry.data.model.ConsumeRequest
import za.co.galbetro.pantry.data.model.CreateProductRequest
import za.co.galbetro.pantry.data.model.CreateProductResponse
import za.co.galbetro.pantry.data.model.CurrentHomeResponse
import za.co.galbetro.pantry.data.model.DashboardResponse
import za.co.galbetro.pantry.data.model.DigestResponse
import za.co.galbetro.pantry.data.model.DoneRequest
import za.co.galbetro.pantry.data.model.DoneResponse
import za.co.galbetro.pantry.data.model.HomeListResponse
import za.co.galbetro.pantry.data.model.ImportPreviewResponse
import za.co.galbetro.pantry.data.model.ImportRequest
import za.co.galbetro.pantry.data.model.ImportResponse
import za.co.galbetro.pantry.data.model.InviteAnswerResponse
import za.co.galbetro.pantry.data.model.InviteRequest
import za.co.galbetro.pantry.data.model.ItemResponse
import za.co.galbetro.pantry.data.model.ListsResponse
import za.co.galbetro.pantry.data.model.LoginRequest
import za.co.galbetro.pantry.data.model.LoginResponse
import za.co.galbetro.pantry.data.model.LooseItemsResponse
import za.co.galbetro.pantry.data.model.MasterData
import za.co.galbetro.pantry.data.model.MeResponse
import za.co.galbetro.pantry.data.model.MealDayResponse
import za.co.galbetro.pantry.data.model.MealPlanResponse
import za.co.galbetro.pantry.data.model.MealSearchResponse
import za.co.galbetro.pantry.data.model.MembersResponse
import za.co.galbetro.pantry.data.model.MessageResponse
import za.co.galbetro.pantry.data.model.MeterDetailResponse
import za.co.galbetro.pantry.data.model.MeterEntryResponse
import za.co.galbetro.pantry.data.model.MeterSaveResponse
import za.co.galbetro.pantry.data.model.MetersResponse
import za.co.galbetro.pantry.data.model.MyInvitationsResponse
import za.co.galbetro.pantry.data.model.OpenRequest
import za.co.galbetro.pantry.data.model.PhotoResponse
import za.co.galbetro.pantry.data.model.PlanEntryResponse
import za.co.galbetro.pantry.data.model.ProductDetailResponse
import za.co.galbetro.pantry.data.model.ProductMessageResponse
import za.co.galbetro.pantry.data.model.ProductSaveResponse
import za.co.galbetro.pantry.data.model.PurchaseRequest
import za.co.galbetro.pantry.data.model.RecipeDetailResponse
import za.co.galbetro.pantry.data.model.RecipeOptionsResponse
import za.co.galbetro.pantry.data.model.RecipeSaveResponse
import za.co.galbetro.pantry.data.model.RecipesResponse
import za.co.galbetro.pantry.data.model.RoleRequest
import za.co.galbetro.pantry.data.model.ServiceItemSaveResponse
import za.co.galbetro.pantry.data.model.ServingsRequest
import za.co.galbetro.pantry.data.model.ShareResponse
import za.co.galbetro.pantry.data.model.StockListResponse
import za.co.galbetro.pantry.data.model.SyncRequest
import za.co.galbetro.pantry.data.model.SyncResponse
import za.co.galbetro.pantry.data.model.UpdateItemRequest
import za.co.galbetro.pantry.data.model.VehicleDetailResponse
import za.co.galbetro.pantry.data.model.VehicleSaveResponse
import za.co.galbetro.pantry.data.model.VehiclesResponse

/** Retrofit definition of the pantry REST API. */
interface PantryApi {

    // Auth
    @POST("api/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    /**
     * Returns Response<Unit> rather than a model, so a failed logout does not throw; the caller
     * must check isSuccessful or the status code itself, and any reply body is ignored.
     */
    @POST("api/v1/auth/logout")
    suspend fun logout(): Response<Unit>

    /**
     * Takes no user identifier; which account is returned depends only on whatever credentials the
     * HTTP client attaches to the request.
     */
    @GET("api/v1/me")
    suspend fun me(): MeResponse

    /**
     * Fetches master data as one object with no parameters, so any filtering or caching of it
     * happens on the caller's side.
     */
    @GET("api/v1/master-data")
    suspend fun masterData(): MasterData

    /**
     * Each query argument defaults to null, and Retrofit omits null query parameters, so stock()
     * sends a bare request. The all flag is an Int rather than a Boolean, so passing 1 produces
     * ?all=1 and passing null leaves it out entirely.
     */
    @GET("api/v1/stock")
    suspend fun stock(
        @Query("search") search: String? = null,
        @Query("status") status: String? = null,
        @Query("all") all: Int? = null,
    ): StockListResponse

    /**
     * Returns every shopping list in one call; the list ids it yields are the ones addItem,
     * clearList, doneShopping and addBelowMin expect in their path.
     */
    @GET("api/v1/shopping-lists")
    suspend fun lists(): ListsResponse

    // Offline sync
    @POST("api/v1/sync")
    suspend fun sync(@Header("X-Home-Id") homeId: String, @Body body: SyncRequest): SyncResponse

    // Stock actions
    @POST("api/v1/stock/purchase")
    suspend fun purchase(@Body body: PurchaseRequest): ActionResponse

    /**
     * Shares ActionResponse with purchase, consume and undo, so callers can handle all four stock
     * actions through one result type.
     */
    @POST("api/v1/stock/open")
    suspend fun open(@Body body: OpenRequest): ActionResponse

    @POST("api/v1/stock/consume")
    suspend fun consume(@Body body: ConsumeRequest): ActionResponse

    /**
     * The correlation string is inserted as a path segment and Retrofit URL-encodes it because
     * encoded is not set, so a value such as a/b is sent as a%2Fb rather than splitting the path.
     */
    @POST("api/v1/stock/undo/{correlation}")
    suspend fun undo(@Path("correlation") correlationId: String): ActionResponse

    // Shopping list
    @POST("api/v1/shopping-lists/{id}/items")
    suspend fun addItem(@Path("id") listId: String, @Body body: AddItemRequest): ItemResponse

    /**
     * Uses PATCH on the item resource itself rather than under its list, so only the item id is
     * needed; the body carries the changed fields.
     */
    @PATCH("api/v1/shopping-list-items/{id}")
    suspend fun updateItem(
        @Path("id") itemId: String,
        @Body body: UpdateItemRequest,
    ): ItemResponse

    /**
     * Like logout, this returns Response<Unit>, so a 404 or 403 comes back as a response to
     * inspect instead of an exception.
     */
    @DELETE("api/v1/shopping-list-items/{id}")
    suspend fun deleteItem(@Path("id") itemId: String): Response<Unit>

    /**
     * Posts a ClearRequest to the clear action of the given list; the reply is a ClearResponse
     * rather than the updated list.
     */
    @POST("api/v1/shopping-lists/{id}/clear")
    suspend fun clearList(
        @Path("id") listId: String,
        @Body body: ClearRequest,
    ): ClearResponse

    /**
     * Posts a DoneRequest to finish shopping on the given list; its result is a separate
     * DoneResponse type.
     */
    @POST("api/v1/shopping-lists/{id}/done")
    suspend fun doneShopping(
        @Path("id") listId: String,
        @Body body: DoneRequest,
    ): DoneResponse

    /**
     * Sends no body at all; the server decides from the list id alone which below-minimum items to
     * add.
     */
    @POST("api/v1/shopping-lists/{id}/below-min")
    suspend fun addBelowMin(@Path("id") listId: String): BelowMinResponse

    // Barcode
    @GET("api/v1/barcode/{code}")
    suspend fun barcode(@Path("code") code: String): BarcodeResponse

    /**
     * The id in the path is the product's id, and the barcode itself travels in the request body
     * rather than in the URL.
     */
    @POST("api/v1/products/{id}/barcodes")
    suspend fun addBarcode(
        @Path("id") id: String,
        @Body body: AddBarcodeRequest,
    ): ProductMessageResponse

    // Home / members / invitations
    @GET("api/v1/homes")
    suspend fun homes(): HomeListResponse

    /**
     * Takes no home id, unlike sync and digest, so which home is current is determined without an
     * explicit header from this interface.
     */
    @GET("api/v1/home")
    suspend fun currentHome(): CurrentHomeResponse

    @GET("api/v1/home/members")
    suspend fun members(): MembersResponse

    @POST("api/v1/home/invitations")
    suspend fun invite(@Body body: InviteRequest): MessageResponse

    /**
     * Member and invitation ids are Long while most other ids in this interface are String;
     * Retrofit writes the Long into the path with its decimal string form, e.g. 42 becomes
     * members/42.
     */
    @PUT("api/v1/home/members/{id}")
    suspend fun updateMember(@Path("id") id: Long, @Body body: RoleRequest): MessageResponse

    /**
     * Removes a member with DELETE on the same path that updateMember uses with PUT.
     */
    @DELETE("api/v1/home/members/{id}")
    suspend fun removeMember(@Path("id") id: Long): MessageResponse

    /**
     * Reads invitations addressed to the signed-in user at the top-level invitations path, as
     * opposed to the home/invitations path used for invitations the home has sent.
     */
    @GET("api/v1/invitations")
    suspend fun myInvitations(): MyInvitationsResponse

    /**
     * Accept and decline both return InviteAnswerResponse and act on the top-level invitations
     * path, with the id of an invitation received by the user.
     */
    @POST("api/v1/invitations/{id}/accept")
    suspend fun acceptInvitation(@Path("id") id: Long): InviteAnswerResponse

    /**
     * Shares path shape and response type with acceptInvitation; only the final action segment
     * differs.
     */
    @POST("api/v1/invitations/{id}/decline")
    suspend fun declineInvitation(@Path("id") id: Long): InviteAnswerResponse

    /**
     * Cancels an invitation the home sent, via home/invitations, which is a different resource
     * from the invitations a user accepts or declines.
     */
    @DELETE("api/v1/home/invitations/{id}")
    suspend fun cancelInvite(@Path("id") id: Long): MessageResponse

    // Products and loose items
    @POST("api/v1/products")
    suspend fun createProduct(@Body body: CreateProductRequest): CreateProductResponse

    /**
     * Posts to the same path that looseItems reads with GET; only the HTTP method tells the two
     * apart.
     */
    @POST("api/v1/loose-items")
    suspend fun addLooseItems(@Body body: AddLooseRequest): AddLooseResponse

    /**
     * Reads loose items with no parameters; results are not filtered by any argument here.
     */
    @GET("api/v1/loose-items")
    suspend fun looseItems(): LooseItemsResponse

    // Recipes
    @GET("api/v1/recipes/options")
    suspend fun recipeOptions(): RecipeOptionsResponse

    /**
     * Lists recipes without query parameters; a single recipe is fetched by recipe, which also
     * accepts a servings count.
     */
    @GET("api/v1/recipes")
    suspend fun recipes(): RecipesResponse

    /**
     * When servings is null the query parameter is omitted; passing 4 sends ?servings=4.
     */
    @GET("api/v1/recipes/{id}")
    suspend fun recipe(@Path("id") id: String, @Query("servings") servings: Int? = null): RecipeDetailResponse

    @POST("api/v1/recipes")
    suspend fun createRecipe(@Body body: Map<String, @JvmSuppressWildcards Any?>): RecipeSaveResponse

    /**
     * Takes the same loose map as createRecipe but PUTs to the recipe's own path, returning the
     * same RecipeSaveResponse.
     */
    @PUT("api/v1/recipes/{id}")
    suspend fun updateRecipe(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): RecipeSaveResponse

    /**
     * Deletes with DELETE on the recipe path that recipe and updateRecipe also use.
     */
    @DELETE("api/v1/recipes/{id}")
    suspend fun deleteRecipe(@Path("id") id: String): MessageResponse

    @Multipart
    @POST("api/v1/recipes/{id}/photo")
    suspend fun recipePhoto(@Path("id") id: String, @Part photo: MultipartBody.Part): PhotoResponse

    /**
     * Removes the photo with DELETE on the same path that recipePhoto POSTs to.
     */
    @DELETE("api/v1/recipes/{id}/photo")
    suspend fun removeRecipePhoto(@Path("id") id: String): MessageResponse

    /**
     * Sends no body; copying needs only the source recipe id and returns the saved copy's
     * RecipeSaveResponse.
     */
    @POST("api/v1/recipes/{id}/copy")
    suspend fun copyRecipe(@Path("id") id: String): RecipeSaveResponse

    /**
     * Sharing takes a loose map body and returns ShareResponse rather than a message.
     */
    @POST("api/v1/recipes/{id}/share")
    suspend fun shareRecipe(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ShareResponse

    /**
     * The Kotlin parameter is named mealId but binds to the {id} placeholder; GET on this path
     * previews the import while POST on the same path performs it.
     */
    @GET("api/v1/recipes/import/{id}")
    suspend fun importPreview(@Path("id") mealId: String): ImportPreviewResponse

    /**
     * Same path as importPreview; POST with an ImportRequest performs the import.
     */
    @POST("api/v1/recipes/import/{id}")
    suspend fun importRecipe(@Path("id") mealId: String, @Body body: ImportRequest): ImportResponse

    /**
     * Takes a ServingsRequest in the body, unlike recipe, which passes servings as a query
     * parameter.
     */
    @POST("api/v1/recipes/{id}/missing")
    suspend fun recipeMissing(@Path("id") id: String, @Body body: ServingsRequest): MessageResponse

    /**
     * Posts to the same cook path as recipeCookFor; this variant sends a typed ServingsRequest.
     */
    @POST("api/v1/recipes/{id}/cook")
    suspend fun recipeCook(@Path("id") id: String, @Body body: ServingsRequest): MessageResponse

    /**
     * Posts to the same cook path but with a free-form map, letting callers send fields that
     * ServingsRequest does not model.
     */
    @POST("api/v1/recipes/{id}/cook")
    suspend fun recipeCookFor(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): MessageResponse

    // Meal planner
    @GET("api/v1/meal-plan")
    suspend fun mealPlan(@Query("week") week: String? = null): MealPlanResponse

    /**
     * A null date is left off the query, so mealDay() sends no date parameter; mealPlan handles
     * week the same way.
     */
    @GET("api/v1/meal-plan/day")
    suspend fun mealDay(@Query("date") date: String? = null): MealDayResponse

    /**
     * The q parameter is non-nullable, so it is always sent, even as an empty value.
     */
    @GET("api/v1/recipes/search")
    suspend fun searchRecipes(@Query("q") q: String): MealSearchResponse

    /**
     * Creates a plan entry from a loose map and returns PlanEntryResponse, the same type
     * updatePlan returns.
     */
    @POST("api/v1/meal-plan")
    suspend fun addPlan(@Body body: Map<String, @JvmSuppressWildcards Any?>): PlanEntryResponse

    /**
     * Updates an entry with PUT on its own path, taking the same loose map as addPlan.
     */
    @PUT("api/v1/meal-plan/{id}")
    suspend fun updatePlan(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): PlanEntryResponse

    /**
     * Deletes the entry with DELETE on the same path that updatePlan PUTs to.
     */
    @DELETE("api/v1/meal-plan/{id}")
    suspend fun deletePlan(@Path("id") id: String): MessageResponse

    /**
     * Marks the entry cooked by posting a map to its cooked action; the reply is a plain
     * MessageResponse.
     */
    @POST("api/v1/meal-plan/{id}/cooked")
    suspend fun planCooked(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): MessageResponse

    /**
     * Posts to a fixed path with no id, so the body map must say which plan entries or dates to
     * add to the list.
     */
    @POST("api/v1/meal-plan/to-list")
    suspend fun planToList(@Body body: Map<String, @JvmSuppressWildcards Any?>): AddedResponse

    /**
     * Like planToList this posts to a fixed path, so the source and target weeks must come in the
     * body map.
     */
    @POST("api/v1/meal-plan/copy-week")
    suspend fun copyWeek(@Body body: Map<String, @JvmSuppressWildcards Any?>): AddedResponse

    // Community recipes
    @GET("api/v1/community/recipes")
    suspend fun community(
        @Query("q") q: String? = null,
        @Query("category") category: String? = null,
        @Query("sort") sort: String? = null,
        @Query("page") page: Int = 1,
    ): CommunityListResponse

    /**
     * Reads one community recipe as a CommunityDetailResponse, separate from the save preview.
     */
    @GET("api/v1/community/recipes/{id}")
    suspend fun communityRecipe(@Path("id") id: String): CommunityDetailResponse

    /**
     * GET on the save path returns a preview, while communitySave POSTs to the same path to
     * actually save.
     */
    @GET("api/v1/community/recipes/{id}/save")
    suspend fun communityPreview(@Path("id") id: String): CommunityPreviewResponse

    /**
     * Shares its path with communityPreview; the map body carries the caller's save choices.
     */
    @POST("api/v1/community/recipes/{id}/save")
    suspend fun communitySave(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): RecipeSaveResponse

    /**
     * Posts a rating to the community recipe; the map body carries the rating fields.
     */
    @POST("api/v1/community/recipes/{id}/rate")
    suspend fun communityRate(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): MessageResponse

    /**
     * Posts a report with the same path shape and loose map body as communityRate.
     */
    @POST("api/v1/community/recipes/{id}/report")
    suspend fun communityReport(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): MessageResponse

    // Digest
    @GET("api/v1/digest")
    suspend fun digest(@Header("X-Home-Id") homeId: String): DigestResponse

    // Product management
    @GET("api/v1/products/{id}")
    suspend fun product(@Path("id") id: String): ProductDetailResponse

    /**
     * Updates the product from a loose map; the photo is uploaded separately through productPhoto.
     */
    @PUT("api/v1/products/{id}")
    suspend fun updateProduct(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): ProductSaveResponse

    /**
     * Multipart upload like recipePhoto; the caller-built part must carry the form field name.
     */
    @Multipart
    @POST("api/v1/products/{id}/photo")
    suspend fun productPhoto(
        @Path("id") id: String,
        @Part photo: MultipartBody.Part,
    ): PhotoResponse

    // Meters
    @GET("api/v1/meters")
    suspend fun meters(): MetersResponse

    /**
     * The id is a String path segment, unlike member ids, which are Long.
     */
    @GET("api/v1/meters/{id}")
    suspend fun meter(@Path("id") id: String): MeterDetailResponse

    /**
     * Creates a meter from a loose map body and returns MeterSaveResponse, the same type
     * updateMeter returns.
     */
    @POST("api/v1/meters")
    suspend fun createMeter(@Body body: Map<String, @JvmSuppressWildcards Any?>): MeterSaveResponse

    /**
     * PUT on the meter path with a loose map, returning the same MeterSaveResponse as createMeter.
     */
    @PUT("api/v1/meters/{id}")
    suspend fun updateMeter(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): MeterSaveResponse

    /**
     * Deletes with DELETE on the same meter path used by meter and updateMeter.
     */
    @DELETE("api/v1/meters/{id}")
    suspend fun deleteMeter(@Path("id") id: String): MessageResponse

    /**
     * Adds a reading under the meter, while a photo for that reading goes to the separate
     * meter-entries path by entry id.
     */
    @POST("api/v1/meters/{id}/entries")
    suspend fun addMeterEntry(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): MeterEntryResponse

    /**
     * Keyed by the entry's id, not the meter's, so it can only run after addMeterEntry has
     * produced an entry.
     */
    @Multipart
    @POST("api/v1/meter-entries/{id}/photo")
    suspend fun meterEntryPhoto(
        @Path("id") id: String,
        @Part photo: MultipartBody.Part,
    ): PhotoResponse

    /**
     * Attaches a photo to the meter itself, distinct from meterEntryPhoto, which targets one
     * reading.
     */
    @Multipart
    @POST("api/v1/meters/{id}/photo")
    suspend fun meterPhoto(
        @Path("id") id: String,
        @Part photo: MultipartBody.Part,
    ): PhotoResponse

    // Vehicles
    @GET("api/v1/vehicles")
    suspend fun vehicles(): VehiclesResponse

    /**
     * The vehicle detail is fetched by String id, the same id used by the fuel, trips, events and
     * service-items paths.
     */
    @GET("api/v1/vehicles/{id}")
    suspend fun vehicle(@Path("id") id: String): VehicleDetailResponse

    /**
     * Creates a vehicle from a loose map and returns VehicleSaveResponse, shared with
     * updateVehicle.
     */
    @POST("api/v1/vehicles")
    suspend fun createVehicle(@Body body: Map<String, @JvmSuppressWildcards Any?>): VehicleSaveResponse

    /**
     * PUT on the vehicle path with a loose map, returning the same VehicleSaveResponse as
     * createVehicle.
     */
    @PUT("api/v1/vehicles/{id}")
    suspend fun updateVehicle(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): VehicleSaveResponse

    /**
     * Deletes with DELETE on the same vehicle path used by vehicle and updateVehicle.
     */
    @DELETE("api/v1/vehicles/{id}")
    suspend fun deleteVehicle(@Path("id") id: String): MessageResponse

    /**
     * Multipart upload like the other photo calls; the part's name and content type come from the
     * caller.
     */
    @Multipart
    @POST("api/v1/vehicles/{id}/photo")
    suspend fun vehiclePhoto(
        @Path("id") id: String,
        @Part photo: MultipartBody.Part,
    ): PhotoResponse

    /**
     * Fuel, trips and events are all posted under the vehicle with loose maps and answered with
     * MessageResponse.
     */
    @POST("api/v1/vehicles/{id}/fuel")
    suspend fun addFuel(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): MessageResponse

    /**
     * Same shape as addFuel; only the final path segment differs.
     */
    @POST("api/v1/vehicles/{id}/trips")
    suspend fun addTrip(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): MessageResponse

    /**
     * Same shape as addFuel and addTrip, posting to the vehicle's events path.
     */
    @POST("api/v1/vehicles/{id}/events")
    suspend fun addEvent(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): MessageResponse

    // Vehicle service items
    @POST("api/v1/vehicles/{id}/service-items")
    suspend fun addServiceItem(@Path("id") vehicleId: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ServiceItemSaveResponse

    /**
     * Service items are created under a vehicle but updated, deleted and completed through their
     * own top-level path by item id.
     */
    @PUT("api/v1/service-items/{id}")
    suspend fun updateServiceItem(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ServiceItemSaveResponse

    /**
     * Deletes the service item by its own id, without the vehicle id.
     */
    @DELETE("api/v1/service-items/{id}")
    suspend fun deleteServiceItem(@Path("id") id: String): MessageResponse

    /**
     * Marks the item done with a map body, e.g. whatever completion details the server accepts.
     */
    @POST("api/v1/service-items/{id}/done")
    suspend fun serviceDone(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): MessageResponse

    // Dashboard + app update
    @GET("api/v1/dashboard")
    suspend fun dashboard(): DashboardResponse

    /**
     * Returns AppVersionResponse with no parameters; comparing it against the installed version is
     * left to the caller.
     */
    @GET("api/v1/app/latest")
    suspend fun latestApp(): AppVersionResponse
}
