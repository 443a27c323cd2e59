package com.mitaro.obra.ui.screens

/**
 * Returns a new lambda that calls getLoc each time it is invoked.
 */
@Suppress("UNUSED")
private fun getLocAction(getLoc: () -> Unit): () -> Unit = {

                                                        getLoc()
                                                    }
