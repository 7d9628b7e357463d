/*
 * Holds two fixed composable lambdas that fill the row content of the contact screen's outlined
 * buttons, each drawing an outlined icon tinted HeroBotTealDark, an 8 dp gap and bold HeroBotNavy
 * text. The icons pass a null content description, so accessibility services skip them and read
 * only the label.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark

/**
 * Neither lambda reads any state or parameter, so each val holds one shared instance for every
 * caller. Their RowScope receiver means they can only be passed where row content is expected,
 * such as a button body.
 */
internal object ContactUsScreenContent {
    // Content of the "visit website" outlined button.
    internal val visitWebsiteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Language,
            contentDescription = null,
            tint = HeroBotTealDark,
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = "زيارة موقع واحة البرمجيات",
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold,
        )
    }

    // Content of the "send e-mail" outlined button.
    internal val sendEmailButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = null,
            tint = HeroBotTealDark,
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = "إرسال بريد",
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold,
        )
    }
}
