/*
 * Swaps in usuario for the entry with its id; never inserts new users.
 */
package com.mitaro.obra.data

internal class UpdateUsuarioMap(private val usuario: Usuario) : (A7Data) -> A7Data {
    override fun invoke(d: A7Data) = d.copy(usuarios = d.usuarios.map { x -> if (x.id == usuario.id) usuario else x })
}
