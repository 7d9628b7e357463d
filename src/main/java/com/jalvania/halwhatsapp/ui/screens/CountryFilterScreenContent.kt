/*
 * Holds the fixed composable pieces of the country filter screen: button bodies, the search
 * field's placeholder and icon, an empty-result card and a list spacer. None of them reads state,
 * so each is one lasting instance that callers pass into slots. The no-match message is defined
 * once and then reused by the lazy-list item that wraps it in a card.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

/**
 * The receiver type of each member shows where it may be used: RowScope lambdas fill a row such as
 * a button body, plain lambdas fill text-field slots or a card, and LazyItemScope lambdas serve as
 * lazy-list items.
 */
internal object CountryFilterScreenContent {
    // Content of the "back to home" outlined button.
    internal val backToHomeButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = null,
            tint = HeroBotTealDark,
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = "العودة للرئيسية",
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold,
        )
    }

    // Placeholder of the search field.
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(text = "ابحث باسم الدولة أو مفتاحها")
    }

    // Leading icon of the search field.
    internal val searchLeadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = null,
            tint = HeroBotTealDark,
        )
    }

    /**
     * Select-all button body: a check-circle icon, a 6 dp gap and a bold label. No tint or colour
     * is set, so the icon and text take the content colour supplied by the caller rather than the
     * fixed theme colours used by the back button.
     */
    internal val selectAllButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.CheckCircle,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.size(6.dp))
        Text(text = "تحديد الكل", fontWeight = FontWeight.Bold)
    }

    /**
     * Clear-selection body holds only bold text with no icon. Like the select-all body, it takes
     * the caller's content colour.
     */
    internal val clearSelectionButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "إلغاء التحديد", fontWeight = FontWeight.Bold)
    }

    // Message shown when no country matches the search text.
    internal val noMatchMessage: @Composable () -> Unit = {
        Text(
            text = "لا توجد دولة مطابقة لعبارة البحث.",
            modifier = Modifier.fillMaxWidth(),
            color = HeroBotTextSecondary,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * Lazy-list item that places the no-match message inside a SoftDashboardCard with highlighted
     * set to false. The message val is read only when this item composes, so its place in the
     * object's declaration order has no effect.
     */
    internal val noMatchItem: @Composable LazyItemScope.() -> Unit = {
        SoftDashboardCard(highlighted = false, content = noMatchMessage)
    }

    /**
     * Stand-alone lazy-list item that adds nothing but 6 dp of vertical space between its
     * neighbouring items.
     */
    internal val listSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(6.dp))
    }
}
