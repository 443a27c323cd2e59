/*
 * Copies A7Data with ticket placed first in tickets, ahead of earlier entries.
 */
package com.mitaro.obra.data

class AddTicketLambda(private val ticket: Ticket) : (A7Data) -> A7Data{ override fun invoke(data: A7Data) = data.copy(tickets = listOf(ticket) + data.tickets) }
