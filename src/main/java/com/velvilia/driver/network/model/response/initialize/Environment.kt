/*
 * Wraps the env_variables object, and toString prints it in EnvVariables' default form, because
 * that class defines no toString of its own.
 */
package com.velvilia.driver.network.model.response.initialize

import com.google.gson.annotations.SerializedName

class Environment
{
    @SerializedName("env_variables")
    var envVariables: EnvVariables? = null

    override fun toString(): String
    {
        return "Environment{" +
                "env_variables = '" + envVariables + '\'' +
                "}"
    }
}
