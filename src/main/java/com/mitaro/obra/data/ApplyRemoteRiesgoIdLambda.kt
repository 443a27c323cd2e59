/*
 * Returns a Riesgo's id, usable wherever a (Riesgo) -> String is expected.
 */
package com.mitaro.obra.data

object ApplyRemoteRiesgoIdLambda : (Riesgo) -> String { override fun invoke(riesgo: Riesgo) = riesgo.id }
