/*
 * Builds the demo dataset: only the user list is filled, and every other A7Data parameter keeps
 * its default.
 */
package com.mitaro.obra.data

// Datos iniciales: usuarios de demostración.
object Seed {
    /**
     * Each call builds a new A7Data with five users, one per role string from "patron" to
     * "cliente"; only the fifth passes an explicit null seventh argument, while the rest rely on
     * its default.
     */
    fun data(): A7Data = A7Data(
        usuarios = listOf(
            Usuario("USR-001", "Julián Ortega Beltrán", "patron", "Gerente General / Dir. de Proyectos", "gerencia@empresa.example", "300 000 0001"),
            Usuario("USR-002", "Marta Lucía Quintero Ríos", "director", "Departamento Administrativo", "direccion@empresa.example", "300 000 0002"),
            Usuario("USR-003", "Ing. Tomás Vargas Leal", "residente", "Residente de Obra", "residente@empresa.example", "300 000 0003"),
            Usuario("USR-004", "Tec. Sofía Mejía Duarte", "siso", "Residente SISO", "sst@empresa.example", "300 000 0004"),
            Usuario("USR-005", "Héctor Castaño (Cliente)", "cliente", "Administración (cliente)", "administracion@cliente.example", "300 000 0005", null),
        ),
    )
}
