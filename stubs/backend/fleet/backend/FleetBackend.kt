/*
 * FleetBackend: a local stand-in for the fleet backend that the driver app reaches through Retrofit
 * (RestInterface), used by the Robolectric tests and the start command. It serves the same JSON
 * contract (GenericResponse: code, success, message, data) on 127.0.0.1 with the JDK's HttpServer
 * and Gson, and keeps drivers, one-time codes, tokens, vehicle assignments and trip logs in memory,
 * seeded from stubs/backend/fleet-data.json. Nothing is persisted; every start begins from the seed.
 */
package fleet.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** One point of driver/end-trip's coordinates_list, as the app sends it (all text). */
data class Coordinate(val lng: String?, val lat: String?, val speed: String?, val timestamp: String?)

/** A trip log. status: 1 open, 2 closed. passengers: passenger id -> pickup_time recorded. */
class Trip(val id: Int, val driverId: Int, val vehicleId: Int, val startCoordinate: String, val channel: String) {
    var status: Int = 1
        internal set
    var coordinates: List<Coordinate> = emptyList()
        internal set
    internal val pickups = LinkedHashMap<Int, String>()
    val passengers: Map<Int, String> get() = LinkedHashMap(pickups)
}

internal class Driver(val id: Int, val name: String, val phone: String, val phoneCode: Int, var vehicleId: Int?) {
    var deviceToken: String? = null
}

/** A refusal answered as {"success": false, "message": ...}; HTTP 200 unless [httpStatus] says otherwise. */
private class Refusal(val code: Int, message: String, val httpStatus: Int = 200) : Exception(message)

private class Answer(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8")

class FleetBackend(dataFile: File) {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val seed: JsonObject = JsonParser().parse(dataFile.readText()).asJsonObject
    private val lock = Any()
    private val random = SecureRandom()
    private val clientId: Int = seed.getAsJsonObject("client").int("id")!!
    private val drivers: List<Driver> = seed.getAsJsonArray("drivers").map { it.asJsonObject }.map {
        Driver(it.int("id")!!, it.str("name")!!, it.str("phone")!!, it.int("phone_code")!!, it.int("vehicle_id"))
    }
    private val vehicles: Map<Int, JsonObject> =
        seed.getAsJsonArray("vehicles").map { it.asJsonObject }.associateBy { it.int("id")!! }
    private val passengersByVehicle: Map<Int, List<JsonObject>> = seed.getAsJsonObject("passengers").entrySet()
        .associate { (vehicle, list) -> vehicle.toInt() to list.asJsonArray.map { it.asJsonObject } }
    private val otps = HashMap<String, String>()      // "phoneCode:phone" -> last code issued
    private val tokens = HashMap<String, Int>()       // access token -> driver id
    private val tripLogs = ArrayList<Trip>()
    private val seen = ArrayList<String>()
    private var nextTripId = 1
    private var server: HttpServer? = null

    /** The client secret that initialize and get-otp expect (with the seed's client id). */
    @Volatile var clientSecret: String = seed.getAsJsonObject("client").str("secret")!!

    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "FleetBackend not started" }.address.port}/"
    val trips: List<Trip> get() = synchronized(lock) { tripLogs.toList() }
    val requests: List<String> get() = synchronized(lock) { seen.toList() }

    fun otpFor(phoneCode: Int, phone: Long): String? = synchronized(lock) { otps["$phoneCode:$phone"] }

    fun isTokenValid(token: String): Boolean = synchronized(lock) { token in tokens }

    /** The device_token that the driver's last accepted verify-otp carried. */
    fun deviceTokenOf(phone: Long): String? =
        synchronized(lock) { drivers.firstOrNull { it.phone.toLong() == phone }?.deviceToken }

    fun assignVehicle(phone: Long, vehicleId: Int?): Unit = synchronized(lock) {
        require(vehicleId == null || vehicleId in vehicles) { "Unknown vehicle $vehicleId" }
        val driver = drivers.firstOrNull { it.phone.toLong() == phone } ?: throw IllegalArgumentException("Unknown driver $phone")
        driver.vehicleId = vehicleId
    }

    fun start(port: Int = 0): Int {
        check(server == null) { "FleetBackend already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- HTTP plumbing ----

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/').ifEmpty { "/" }
        val line = "${ex.requestMethod} $path"
        val answer = try {
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(lock) {
                seen += line
                route(ex, path, raw)
            }
        } catch (e: Refusal) {
            Answer(e.httpStatus, envelope(e.code, false, e.message!!, null))
        } catch (e: JsonParseException) {
            Answer(400, envelope(400, false, "Invalid JSON body", null))
        } catch (e: IllegalStateException) { // Gson's asJsonObject on a non-object element
            Answer(400, envelope(400, false, "Invalid request body", null))
        } catch (e: Exception) {
            Answer(500, envelope(500, false, "Server error: $e", null))
        }
        println("[fleet-backend] $line ${answer.status}")
        val bytes = (answer.body as? String ?: gson.toJson(answer.body)).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", answer.contentType)
        ex.sendResponseHeaders(answer.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, path: String, raw: String): Answer {
        val method = ROUTES[path] ?: throw Refusal(404, "Not found", 404)
        if (ex.requestMethod != method) throw Refusal(405, "Method not allowed", 405)
        when (path) {
            "/initialize" -> return initialize(json(raw))
            "/driver/get-otp" -> return getOtp(json(raw))
            "/driver/verify-otp" -> return verifyOtp(json(raw))
            "/terms-conditions" -> return Answer(200, "<html><body><h1>Terms and conditions</h1>" +
                "<p>Local stand-in of the fleet backend.</p></body></html>", "text/html; charset=utf-8")
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val driverId = tokens[token] ?: throw Refusal(401, "Unauthenticated", 401)
        val driver = drivers.first { it.id == driverId }
        return when (path) {
            "/driver/logout" -> { tokens.remove(token); ok("Logged out successfully", null) }
            "/driver/vehicles-list" -> ok("Vehicles list", mapOf("vehicles" to vehicles.values))
            "/driver/vehicle-change" -> changeVehicle(driver, json(raw))
            "/driver/get-vehicle" -> ok("Current vehicle", mapOf("vehicle" to driver.vehicleId?.let { vehicles[it] }))
            "/driver/start-trip" -> startTrip(driver, json(raw))
            "/driver/passengers-attendance" -> json(raw).let { req ->
                recordPickups(openTrip(driver, req.int("trip_log_id")), req.array("passengers"))
                ok("Attendance saved", null)
            }
            "/driver/end-trip" -> endTrip(driver, json(raw))
            "/driver/socket-auth" -> socketAuth(driver, params(raw))
            else -> notificationAuth(driver, params(ex.requestURI.rawQuery ?: ""))
        }
    }

    // ---- endpoints ----

    private fun initialize(req: JsonObject): Answer {
        checkClient(req)
        val app = seed.getAsJsonObject("app")
        val notification = seed.getAsJsonObject("notification")
        return ok("Initialized", linkedMapOf(
            "version" to app.str("version"),
            "is_force_update" to (app.el("force_update")?.asBoolean ?: false),
            "url" to linkedMapOf(
                "socket_auth" to baseUrl + "driver/socket-auth",
                "notification_auth" to baseUrl + "driver/notification-auth",
                "terms_conditions" to baseUrl + "terms-conditions",
                "speed_polling_ranges" to seed.getAsJsonArray("speed_polling_ranges"),
            ),
            "env_variables" to linkedMapOf(
                "trip_reminder" to seed.str("trip_reminder"),
                "pusher" to seed.getAsJsonObject("pusher"),
                "notification" to linkedMapOf(
                    "instance_id" to notification.str("instance_id"),
                    "user_prefix" to notification.str("user_prefix"),
                ),
            ),
        ))
    }

    private fun getOtp(req: JsonObject): Answer {
        checkClient(req)
        val driver = findDriver(req) ?: throw Refusal(404, "Driver not found")
        val code = (1000 + random.nextInt(9000)).toString()
        otps[otpKey(driver)] = code
        println("[fleet-backend] SMS to +${driver.phoneCode} ${driver.phone}: your code is $code")
        return ok("OTP sent", mapOf("otp_code" to code))
    }

    private fun verifyOtp(req: JsonObject): Answer {
        val driver = findDriver(req)
        val given = req.str("otp_code")?.trim()
        if (driver == null || given.isNullOrEmpty() || otps[otpKey(driver)] != given) throw Refusal(422, "Invalid OTP")
        otps.remove(otpKey(driver))
        driver.deviceToken = req.str("device_token")
        val token = randomToken(32)
        tokens[token] = driver.id
        val data = linkedMapOf<String, Any?>(
            "access_token" to token,
            "expires_at" to LocalDateTime.now().plusYears(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
            "token_type" to "Bearer",
            "user" to linkedMapOf(
                "id" to driver.id, "name" to driver.name, "phone" to driver.phone,
                "phone_code" to driver.phoneCode, "vehicle" to driver.vehicleId?.let { vehicles[it] },
            ),
        )
        tripLogs.firstOrNull { it.driverId == driver.id && it.status == 1 }?.let {
            data["trip_log"] = linkedMapOf("id" to it.id, "status" to it.status, "channel" to it.channel)
        }
        return ok("OTP verified", data)
    }

    private fun changeVehicle(driver: Driver, req: JsonObject): Answer {
        val vehicleId = req.int("vehicle_id")?.takeIf { it in vehicles } ?: throw Refusal(404, "Vehicle not found")
        if (tripLogs.any { it.driverId == driver.id && it.status == 1 }) throw Refusal(409, "Trip already running")
        driver.vehicleId = vehicleId
        return ok("Vehicle changed", null)
    }

    private fun startTrip(driver: Driver, req: JsonObject): Answer {
        val vehicleId = driver.vehicleId ?: throw Refusal(422, "No vehicle assigned")
        if (tripLogs.any { it.driverId == driver.id && it.status == 1 }) throw Refusal(409, "Trip already running")
        req.int("vehicle_id")?.let { if (it != vehicleId) throw Refusal(422, "Vehicle not assigned to driver") }
        val trip = Trip(nextTripId++, driver.id, vehicleId, req.str("start_location_coordinate") ?: "", "private-driver-${driver.id}")
        tripLogs += trip
        return ok("Trip started", linkedMapOf("trip_log_id" to trip.id, "passengers" to passengersByVehicle[vehicleId].orEmpty()))
    }

    private fun endTrip(driver: Driver, req: JsonObject): Answer {
        val trip = openTrip(driver, req.int("trip_log_id"))
        val coordinates = req.array("coordinates_list").map { it.asJsonObject }
            .map { Coordinate(it.str("lng"), it.str("lat"), it.str("speed"), it.str("timestamp")) }
        recordPickups(trip, req.array("passengers"))
        trip.coordinates = coordinates
        trip.status = 2
        return ok("Trip ended", null)
    }

    /** Pusher private-channel auth: the app posts socket_id, channel_name and trip_log_id as a form. */
    private fun socketAuth(driver: Driver, form: Map<String, String>): Answer {
        val socketId = form["socket_id"] ?: throw Refusal(400, "socket_id missing", 400)
        val channel = form["channel_name"] ?: throw Refusal(400, "channel_name missing", 400)
        val trip = tripLogs.firstOrNull { it.driverId == driver.id && it.status == 1 }
        if (trip == null || !channel.startsWith("private-driver-") ||
            (form["trip_log_id"] ?: "${trip.id}") != "${trip.id}") throw Refusal(403, "Forbidden", 403)
        val pusher = seed.getAsJsonObject("pusher")
        val signature = hmac(pusher.str("secret")!!, "$socketId:$channel").joinToString("") { "%02x".format(it) }
        return Answer(200, mapOf("auth" to "${pusher.str("key")}:$signature"))
    }

    /** Pusher Beams token for "<user_prefix><driver id>": an HS256 JWT signed with the seed's secret_key. */
    private fun notificationAuth(driver: Driver, query: Map<String, String>): Answer {
        val notification = seed.getAsJsonObject("notification")
        val userId = query["user_id"] ?: query["notf_user_id"]
        if (userId != notification.str("user_prefix") + driver.id) throw Refusal(403, "Forbidden", 403)
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val header = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64.encodeToString(gson.toJson(linkedMapOf(
            "sub" to userId, "exp" to System.currentTimeMillis() / 1000 + 86400,
            "iss" to "https://${notification.str("instance_id")}.pushnotifications.pusher.com",
        )).toByteArray())
        val signature = b64.encodeToString(hmac(notification.str("secret_key") ?: "", "$header.$payload"))
        return Answer(200, mapOf("token" to "$header.$payload.$signature"))
    }

    // ---- helpers ----

    private fun checkClient(req: JsonObject) {
        if (req.int("client_id") != clientId || req.str("client_secret") != clientSecret)
            throw Refusal(401, "Invalid client credentials")
    }

    private fun findDriver(req: JsonObject): Driver? {
        val phoneCode = req.int("phone_code")
        val phone = req.long("phone") ?: return null
        return drivers.firstOrNull { it.phoneCode == phoneCode && it.phone.toLong() == phone }
    }

    private fun otpKey(driver: Driver) = "${driver.phoneCode}:${driver.phone.toLong()}"

    private fun openTrip(driver: Driver, tripLogId: Int?): Trip =
        tripLogs.firstOrNull { it.id == tripLogId && it.driverId == driver.id && it.status == 1 }
            ?: throw Refusal(404, "Trip not found")

    /** Checks every entry against the trip's vehicle passengers first, then records them all. */
    private fun recordPickups(trip: Trip, items: JsonArray) {
        val entries = items.map { it.asJsonObject }
        val known = passengersByVehicle[trip.vehicleId].orEmpty().map { it.int("id") }.toSet()
        if (entries.any { it.int("id") == null || it.int("id") !in known }) throw Refusal(422, "Passenger not found")
        entries.forEach { trip.pickups[it.int("id")!!] = it.str("pickup_time") ?: "" }
    }

    private fun ok(message: String, data: Any?) = Answer(200, envelope(200, true, message, data))

    private fun envelope(code: Int, success: Boolean, message: String, data: Any?) =
        linkedMapOf("code" to code, "success" to success, "message" to message, "data" to data)

    private fun json(raw: String): JsonObject {
        if (raw.isBlank()) return JsonObject()
        val element = JsonParser().parse(raw)
        return if (element.isJsonObject) element.asJsonObject else throw JsonParseException("not an object")
    }

    private fun params(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun randomToken(bytes: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

    private fun hmac(secret: String, text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
            .doFinal(text.toByteArray())

    companion object {
        private val ROUTES = mapOf(
            "/initialize" to "POST", "/terms-conditions" to "GET",
            "/driver/get-otp" to "POST", "/driver/verify-otp" to "POST", "/driver/logout" to "POST",
            "/driver/vehicles-list" to "GET", "/driver/vehicle-change" to "POST", "/driver/get-vehicle" to "GET",
            "/driver/start-trip" to "POST", "/driver/passengers-attendance" to "POST", "/driver/end-trip" to "POST",
            "/driver/socket-auth" to "POST", "/driver/notification-auth" to "GET",
        )

        /** stubs/backend/fleet-data.json under the working directory (the Maven project root) or a parent of it. */
        fun defaultDataFile(): File {
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val candidate = File(dir, "stubs/backend/fleet-data.json")
                if (candidate.isFile) return candidate
                dir = dir.parentFile
            }
            throw IllegalStateException("stubs/backend/fleet-data.json not found from ${System.getProperty("user.dir")}")
        }
    }
}

/** Start command: runs the stand-in on the given port (default 8080) until the process is stopped. */
fun main(args: Array<String>) {
    val backend = FleetBackend(args.getOrNull(1)?.let(::File) ?: FleetBackend.defaultDataFile())
    val port = backend.start(args.getOrNull(0)?.toInt() ?: 8080)
    println("[fleet-backend] listening on ${backend.baseUrl} (port $port)")
}

private fun JsonObject.el(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }
private fun JsonObject.str(name: String): String? = el(name)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
private fun JsonObject.long(name: String): Long? = str(name)?.trim()?.toLongOrNull()
private fun JsonObject.int(name: String): Int? = str(name)?.trim()?.toIntOrNull()
private fun JsonObject.array(name: String): JsonArray = el(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
