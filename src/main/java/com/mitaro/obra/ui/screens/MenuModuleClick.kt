/*
 * Navigates through Navigator.go to the route of the module captured at construction.
 */
package com.mitaro.obra.ui.screens

import com.mitaro.obra.nav.Module
import com.mitaro.obra.nav.Navigator

class MenuModuleClick(
    private val nav: Navigator,
    private val module: Module,
) : () -> Unit by { nav.go(module.route) }
