/*
 * Shared Compose building blocks for the platform screens: page and top headers, titles, cards,
 * section rows, icon tiles, a gradient button, a pill label and a progress bar. Every function is
 * stateless. Callers pass in text, icons, flags and click lambdas, and they own any state behind
 * them. Colours come from the HeroBot palette in the theme package. Some pieces build on others:
 * PlatformSectionTitle draws a PlatformIconBox, and the two headers place the logo composables.
 * Each caller-supplied modifier is applied first, before the component adds its own sizing,
 * padding or background.
 */
package com.jalvania.halwhatsapp.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvania.halwhatsapp.ui.theme.ErrorSoft
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimary
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealPale
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

/**
 * Header row with an optional logo on the left and a title over a subtitle. statusBarsPadding
 * comes before the 20dp/18dp padding, so the inner padding is measured from below the status bar.
 * The text column takes weight 1f, so long titles wrap inside the space left after the logo
 * instead of pushing it off the row.
 */
@Composable
fun PlatformPageHeader(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    showLogo: Boolean = true,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // With showLogo false the column is the row's only child, so the 14dp spacedBy gap is
        // never applied.
        if (showLogo) {
            HeroBotLogo(size = 58.dp)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = HeroBotNavy,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = subtitle,
                color = HeroBotTextSecondary,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Top bar with a navigation button at the start, the brand logo centred, an optional action button
 * at the end, and a 2dp gradient rule underneath. The action appears only when both actionIcon and
 * onActionClick are non-null. Passing only one of them silently shows nothing. actionDescription
 * may stay null.
 */
@Composable
fun HeroBotTopHeader(
    navigationIcon: ImageVector,
    navigationDescription: String,
    onNavigationClick: () -> Unit,
    modifier: Modifier = Modifier,
    actionIcon: ImageVector? = null,
    actionDescription: String? = null,
    actionBadgeCount: Int = 0,
    onActionClick: (() -> Unit)? = null,
) {
    // Layout direction is forced to left-to-right for everything inside. CenterStart and CenterEnd
    // therefore keep navigation on the left and the action on the right even in a right-to-left
    // locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Surface(
            modifier = modifier.fillMaxWidth(),
            color = Color.White,
            shadowElevation = 2.dp,
        ) {
            Column(
                modifier = Modifier.statusBarsPadding(),
            ) {
                // maxWidth is the incoming width constraint. Below 600dp the compact variant uses
                // a 70dp height, 12dp side padding and a 118x34dp logo. Otherwise it uses 76dp,
                // 22dp and 132x38dp.
                BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                    val compactHeader = maxWidth < 600.dp
                    // A Box with aligned children is used rather than a Row. The logo is centred
                    // on the full width, so side buttons of different widths cannot pull it off
                    // centre.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(if (compactHeader) 70.dp else 76.dp)
                            .padding(horizontal = if (compactHeader) 12.dp else 22.dp),
                    ) {
                        IconButton(
                            onClick = onNavigationClick,
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .size(48.dp),
                        ) {
                            Icon(
                                imageVector = navigationIcon,
                                contentDescription = navigationDescription,
                                modifier = Modifier.size(28.dp),
                                tint = HeroBotNavy,
                            )
                        }
                        HeroBotBrandLogo(
                            modifier = Modifier.align(Alignment.Center),
                            height = if (compactHeader) 34.dp else 38.dp,
                            width = if (compactHeader) 118.dp else 132.dp,
                        )
                        if (actionIcon != null && onActionClick != null) {
                            IconButton(
                                onClick = onActionClick,
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .size(48.dp),
                            ) {
                                BadgedBox(
                                    badge = {
                                        if (actionBadgeCount > 0) {
                                            Badge(
                                                containerColor = HeroBotPrimary,
                                                contentColor = Color.White,
                                            ) {
                                                Text(
                                                    text = if (actionBadgeCount > 99) "99+" else actionBadgeCount.toString(),
                                                    fontSize = 10.sp,
                                                    fontWeight = FontWeight.Bold,
                                                )
                                            }
                                        }
                                    },
                                ) {
                                    Icon(
                                        imageVector = actionIcon,
                                        contentDescription = actionDescription,
                                        modifier = Modifier.size(26.dp),
                                        tint = HeroBotNavy,
                                    )
                                }
                            }
                        } else {
                            Spacer(Modifier.align(Alignment.CenterEnd).size(48.dp))
                        }
                    }
                }
                // This is the 2dp rule under the bar. Its primary colour fades from 0.1 alpha at
                // both edges to 0.72 in the middle.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    HeroBotPrimary.copy(alpha = 0.1f),
                                    HeroBotPrimary.copy(alpha = 0.72f),
                                    HeroBotPrimary.copy(alpha = 0.1f),
                                ),
                            ),
                        ),
                )
            }
        }
    }
}

/**
 * Uses the same title and subtitle styling as PlatformPageHeader, but with no logo and no
 * status-bar inset. It must be placed where the status bar is already accounted for, or the text
 * can sit under it.
 */
@Composable
fun PlatformPageTitle(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 16.dp),
    ) {
        Text(
            text = title,
            color = HeroBotNavy,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = subtitle,
            color = HeroBotTextSecondary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * White card with a 22dp corner radius, a 1dp border and 3dp elevation. It stacks the caller's
 * content in a padded column over an optional decorative circle (highlighted). alert gives the
 * warning border and selected the featured one.
 */
@Composable
fun SoftDashboardCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(20.dp),
    highlighted: Boolean = true,
    alert: Boolean = false,
    selected: Boolean = false,
    content: @Composable () -> Unit,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
        border = when {
            alert -> BorderStroke(1.5.dp, ErrorSoft)
            selected -> BorderStroke(2.dp, HeroBotPrimary)
            else -> BorderStroke(1.dp, HeroBotBorder)
        },
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The circle is drawn before the column, so it sits behind the content. absoluteOffset
            // ignores layout direction. In left-to-right layout, TopEnd plus the -54dp shift
            // places the 138dp circle from 192dp to 54dp in from the right edge, with its top 54dp
            // above the card. In right-to-left layout, TopEnd is the left edge, so the circle
            // instead extends 54dp past that side.
            if (highlighted) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .absoluteOffset(x = (-54).dp, y = (-54).dp)
                        .size(138.dp)
                        .clip(CircleShape)
                        .background(HeroBotTealPale.copy(alpha = .94f)),
                )
            }
            // Children emitted by content are laid out vertically. contentPadding defaults to 20dp
            // on every side, and callers can pass PaddingValues(0.dp) for edge-to-edge content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding),
                content = { content() },
            )
        }
    }
}

/**
 * Section heading: a default 54dp icon tile followed by a bold title. The title column takes the
 * remaining width through weight 1f.
 */
@Composable
fun PlatformSectionTitle(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlatformIconBox(icon = icon)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = HeroBotNavy,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // A null, empty or whitespace-only subtitle drops both the 3dp spacer and the text,
            // so the title centres alone against the tile.
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(
                    text = subtitle,
                    color = HeroBotTextSecondary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Rounded-square tile with a centred icon. The icon is sized to 43% of the tile, so the default
 * 54dp gives about 23.2dp, and a 40dp tile gives 17.2dp. The null content description marks the
 * icon as decorative for accessibility services.
 */
@Composable
fun PlatformIconBox(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    size: Dp = 54.dp,
    iconTint: Color = Color.White,
    background: Color = HeroBotTealDark,
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(17.dp))
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, modifier = Modifier.size(size * .43f), tint = iconTint)
    }
}

/**
 * The gradient is painted by the modifier chain behind a button whose container is transparent in
 * both states. Clipping to the same 14dp shape before the background keeps the gradient inside the
 * rounded corners.
 */
@Composable
fun PrimaryPlatformButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(14.dp)
    // When disabled, both gradient stops drop to 30% alpha, so the button fades rather than
    // switching to a theme grey.
    val brush = if (enabled) {
        Brush.horizontalGradient(listOf(HeroBotTealDark, HeroBotPrimary))
    } else {
        Brush.horizontalGradient(
            listOf(
                HeroBotTealDark.copy(alpha = .30f),
                HeroBotPrimary.copy(alpha = .30f),
            ),
        )
    }
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp)
            .clip(shape)
            .background(brush),
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.White.copy(alpha = .88f),
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp,
        ),
        contentPadding = PaddingValues(horizontal = 18.dp),
    ) {
        Icon(icon, null, tint = Color.White)
        Spacer(Modifier.size(9.dp))
        Text(text = text, fontWeight = FontWeight.Bold, fontSize = 15.sp, color = Color.White)
    }
}

/**
 * Compact pill label, teal on pale teal by default.
 */
@Composable
fun StatusPill(
    text: String,
    modifier: Modifier = Modifier,
    background: Color = HeroBotTealPale,
    foreground: Color = HeroBotTealDark,
) {
    // A 999dp corner radius exceeds half of any realistic pill height, so both ends are fully
    // round. Padding is applied after the background, so the 11dp/7dp inset is filled with the
    // background colour too.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .padding(horizontal = 11.dp, vertical = 7.dp),
    ) {
        Text(text = text, color = foreground, fontWeight = FontWeight.Bold, fontSize = 11.sp)
    }
}

/**
 * Thin 7dp bar: a border-coloured track with a primary-coloured fill starting from the left.
 */
@Composable
fun SoftProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(7.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(HeroBotBorder),
    ) {
        // The fill width is the clamped fraction of the track. 0.35 fills 35%, 1.4 fills the whole
        // track, and -0.2 gives zero width, so out-of-range values never overflow the track.
        Box(
            modifier = Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .height(7.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(HeroBotPrimary),
        )
    }
}
