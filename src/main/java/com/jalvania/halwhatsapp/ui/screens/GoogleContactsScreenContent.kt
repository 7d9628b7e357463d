/*
 * Holds fixed composable content for the Google contacts screen: button labels, a loading block
 * and icon-plus-label rows, with Arabic text and theme colours. Each piece is a composable lambda
 * field, named with Block, paired with a composableLambdaInstance under the name without it.
 * None of the lambdas captures outside values, so each one is built once, when the object is first
 * used, and can be reused by every composition.
 */
@file:Suppress("unused")

package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LinkOff
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.ui.theme.ErrorSoft
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark

/**
 * The titles read "Save contacts to Google", "Cancel" and "Save now".
 */
internal object GoogleContactsScreenContent {
    var saveDialogTitleBlock: @Composable () -> Unit = {
        Text("حفظ جهات الاتصال في Google")
    }

    /**
     * The instance receives the block's value at object initialisation, so reassigning the var
     * afterwards does not change what this instance renders; tracked = false fits content that
     * reads no captured state.
     */
    internal val saveDialogTitle = composableLambdaInstance(
        key = 469502915,
        tracked = false,
        block = saveDialogTitleBlock,
    )
    /**
     * The RowScope receiver means this can only be composed inside a Row-scoped slot, such as
     * button content.
     */
    var cancelButtonContentBlock: @Composable RowScope.() -> Unit = {
        Text("إلغاء")
    }

    internal val cancelButtonContent = composableLambdaInstance(
        key = 1768738984,
        tracked = false,
        block = cancelButtonContentBlock,
    )
    /**
     * This is the bold confirming label, set against the plain cancel label above.
     */
    var saveNowButtonContentBlock: @Composable RowScope.() -> Unit = {
        Text("حفظ الآن", fontWeight = FontWeight.Bold)
    }

    internal val saveNowButtonContent = composableLambdaInstance(
        key = 581761642,
        tracked = false,
        block = saveNowButtonContentBlock,
    )
    /**
     * The loading block shows a centred 32 dp spinner with a 3 dp stroke, a 14 dp gap, then a bold
     * centred message saying Google contacts are being read and compared.
     */
    var loadingIndicatorBlock: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = HeroBotTealDark,
                strokeWidth = 3.dp,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = "جاري قراءة جهات اتصال Google والمقارنة...",
                color = HeroBotNavy,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }

    internal val loadingIndicator = composableLambdaInstance(
        key = -280684217,
        tracked = false,
        block = loadingIndicatorBlock,
    )
    /**
     * The icon has a null description, so the label "Refresh comparison" carries the meaning; the
     * 8 dp spacer separates icon and text inside the row.
     */
    var refreshComparisonButtonContentBlock: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = null,
            tint = HeroBotTealDark,
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = "تحديث المقارنة",
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val refreshComparisonButtonContent = composableLambdaInstance(
        key = -314641007,
        tracked = false,
        block = refreshComparisonButtonContentBlock,
    )
    /**
     * Both icon and label use ErrorSoft rather than the teal and navy pair of the refresh rows;
     * the text reads "Disconnect / change Google account".
     */
    var disconnectButtonContentBlock: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.LinkOff,
            contentDescription = null,
            tint = ErrorSoft,
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = "فصل / تغيير حساب Google",
            color = ErrorSoft,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val disconnectButtonContent = composableLambdaInstance(
        key = -698167793,
        tracked = false,
        block = disconnectButtonContentBlock,
    )
    /**
     * This row has the same layout and Refresh icon as the comparison row but a different label,
     * "Refresh Google contacts", so the two are distinct pieces of content.
     */
    var refreshContactsButtonContentBlock: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = null,
            tint = HeroBotTealDark,
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = "تحديث جهات Google",
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val refreshContactsButtonContent = composableLambdaInstance(
        key = -1939299437,
        tracked = false,
        block = refreshContactsButtonContentBlock,
    )
}
