/*
 * Defines three fixed composable content blocks for a screen that splits a contact file into
 * parts: a header, a usage guide and an info note. Each block is a stored lambda that takes no
 * parameters and reads no state, so one instance serves every recomposition. Colors come from
 * shared theme values, and text styles come from MaterialTheme typography, which can only be read
 * inside a composition, hence inside the lambda bodies.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallSplit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.ui.components.PlatformIconBox
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimaryDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

internal object ContactSplitterScreenContent {
    /**
     * Header row: the icon box keeps its own size while the text column gets the rest of the width
     * through weight(1f). A long description therefore wraps instead of pushing the icon out of
     * view.
     */
    internal val header: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlatformIconBox(Icons.Outlined.CallSplit)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "أداة تقسيم ملفات VCF",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = HeroBotNavy,
                )
                // Sets a fixed 4dp gap between the bold title and the secondary description.
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "ارفع ملف جهات الاتصال، اختر حجم كل جزء، ثم حمّل الملفات المقسمة داخل ملف ZIP.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = HeroBotTextSecondary,
                )
            }
        }
    }

    /**
     * Emits its children without a container of its own, so the caller's layout decides how they
     * stack. The step labels are passed as strings, and the order of the UsageStep calls is the
     * order shown.
     */
    internal val usageGuide: @Composable () -> Unit = {
        Text(
            text = "طريقة الاستخدام",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = HeroBotNavy,
        )
        Spacer(Modifier.height(12.dp))
        UsageStep("1", "صدّر جهات الاتصال من حل واتساب بصيغة VCF.")
        UsageStep("2", "افتح أداة التقسيم وارفع ملف VCF.")
        UsageStep("3", "اختر 3,000 للاستيراد اليدوي، أو 25,000 لتنظيم الملفات بحسب سعة الحساب.")
        UsageStep("4", "حمّل ملف ZIP، ثم استخدم الملفات الناتجة حسب الحاجة.")
    }

    /**
     * Info note row: Alignment.Top keeps the icon level with the first line when the text wraps to
     * several lines.
     */
    internal val infoNote: @Composable () -> Unit = {
        Row(
            Modifier.padding(15.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read only the text.
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = HeroBotPrimaryDark,
            )
            Text(
                text = "الأداة لا تغيّر أسماء جهات الاتصال أو أرقامها؛ وظيفتها تقسيم الملف لتسهيل تنظيمه واستيراده على أكثر من دفعة أو أكثر من حساب.",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
                color = HeroBotTextSecondary,
            )
        }
    }
}
