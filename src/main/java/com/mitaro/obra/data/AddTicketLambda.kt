package com.mitaro.obra.data

/**
 * Prepends the ticket. Existing tickets stay in their order.
 */
class AddTicketLambda(private val ticket: Ticket) : (A7Data) -> A7Data{ override fun invoke(it: A7Data) = it.copy(tickets = listOf(ticket) + it.tickets) }
