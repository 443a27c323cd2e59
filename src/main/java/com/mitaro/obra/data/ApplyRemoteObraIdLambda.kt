/*
 * Returns an Obra's id, usable wherever an (Obra) -> String is expected.
 */
package com.mitaro.obra.data

object ApplyRemoteObraIdLambda : (Obra) -> String { override fun invoke(obra: Obra) = obra.id }
