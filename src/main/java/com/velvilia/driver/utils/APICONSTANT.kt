package com.velvilia.driver.utils

/**
 * Base URLs per environment; these are vars, so code can reassign them at runtime.
 */
object APICONSTANT {
    var BASE_URL_DEV = "https://api.fleet-app.example/" //DEV URL
    var BASE_URL_STAGE = "https://api-staging.fleet-app.example" //STAGE URL
    var BASE_URL_LIVE = "" //Live URL
    var BASE_URL_LOCAL = "" //Local URL
}
