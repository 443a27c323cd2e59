/*
 * Copies A7Data with usuario appended to the end of usuarios, keeping insertion order.
 */
package com.mitaro.obra.data

class AddUsuarioLambda(private val usuario: Usuario) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(usuarios = data.usuarios + usuario) }
