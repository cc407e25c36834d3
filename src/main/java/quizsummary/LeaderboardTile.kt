/*
 * Draws one leaderboard row from a LeaderBoardTileData: a rank marker, an avatar, then the name
 * and score. The rank picks three values up front (a fill tint, a border colour and a medal icon),
 * and ranks above 3 show the number as text instead of the icon. The avatar is the remote image
 * when imageUrl is non-empty, otherwise a blue badge with the name's initial. The highlighted flag
 * only changes the text layout: name and score on one line, or stacked. The function keeps no
 * state and builds everything from its parameters on each recomposition.
 */
package quizsummary

import activespeaker.LeaderBoardTileData
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.witbox.courses.R

/**
 * The caller's modifier is applied first, then this tile's own width, clip, border, fill and
 * padding; highlighted defaults to the stacked layout.
 */
@Composable
fun LeaderboardTile(
    modifier: Modifier = Modifier,
    leaderBoardTileData: LeaderBoardTileData,
    highlighted: Boolean = false
) {
    // Used only for the fill, at 10% alpha; rank 1 gives a faint orange tint and rank 5 a white
    // tint at 0.1.
    val borderColor = when (leaderBoardTileData.rank) {
        1 -> Color(0xFFFEAA3A)
        2 -> Color(0xFFF0F4F7)
        3 -> Color(0xFFD3975F)
        else -> Color(0xFFFFFFFF)
    }

    // Used only for the border stroke; rank 2 falls into the else branch and shares its colour
    // with ranks above 3.
    val backgroundColor = when (leaderBoardTileData.rank) {
        1 -> Color(0xFFFEAA3A)
        3 -> Color(0xFFD3975F)
        else -> Color(0xFFF0F4F7)
    }

    // Ranks above 3 take the text branch below, so the else branch is drawn only for ranks of 0 or
    // lower.
    val leaderBoardTileIcon = when (leaderBoardTileData.rank) {
        1 -> R.drawable.leaderboard_1st_position_icon
        2 -> R.drawable.leaderboard_2nd_position_icon
        3 -> R.drawable.leaderboard_3rd_position_icon
        else -> R.drawable.leaderboard_2nd_position_icon
    }

    // Padding comes last, so the 8dp inset sits inside the rounded border and the tinted fill
    // rather than around them.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(5.dp))
            .border(
                // Rank 2 and ranks above 3 keep an opaque border
                border = BorderStroke(
                    1.dp,
                    if (leaderBoardTileData.rank != 2 && leaderBoardTileData.rank <= 3) {
                        // Ranks 1 and 3 get a border in their own hue at 10% alpha, matching their
                        // tinted fill.
                        backgroundColor.copy(alpha = 0.1f)
                    } else {
                        // Rank 2 and ranks 4 and up get a fully opaque F0F4F7 border.
                        backgroundColor
                    }
                ),
                shape = RoundedCornerShape(5.dp)
            )
            .background(
                color = borderColor.copy(alpha = .1f)
            )
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rank 4 shows the grey text "4"; ranks 1 to 3 show the medal image instead.
        if (leaderBoardTileData.rank > 3) {
            Text(
                text = leaderBoardTileData.rank.toString(),
                style = TextStyle(
                    color = Color(0xFF9AAFBF),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.manrope_regular))
                ),
            )

            // This 20dp gap follows a text whose width depends on its digit count, so avatars in
            // numbered rows are not held to a fixed column.
            Spacer(modifier = Modifier.size(20.dp))
        } else {
            Image(
                painter = painterResource(id = leaderBoardTileIcon),
                contentDescription = "Rank icon",
                modifier = Modifier
                    .size(width = 16.dp, height = 24.dp),
            )

            Spacer(modifier = Modifier.size(16.dp))
        }

        // The safe call plus == true turns a null URL into false, so both null and "" fall through
        // to the initial badge.
        if (leaderBoardTileData.imageUrl?.isNotEmpty() == true) {
            // The placeholder shows while the image loads; a failed load is only logged, since no
            // error painter is passed.
            AsyncImage(
                model = leaderBoardTileData.imageUrl,
                contentDescription = "User image",
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(
                        BorderStroke(
                            width = 1.dp,
                            color = Color.White
                        ),
                        shape = RoundedCornerShape(8.dp)
                    ),
                placeholder = painterResource(id = R.drawable.ic_profile_new),
                onError = {
                    Log.e("CoilImage", "Error loading image: $it")
                },
                contentScale = ContentScale.Crop
            )
        } else {
            // Same 24dp size and 8dp corners as the image, so the name starts at the same offset
            // with or without a URL.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        Color(0xFF2060FD)
                    )
                    .border(
                        BorderStroke(1.dp, Color(0xFF2060FD)),
                        RoundedCornerShape(8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Shows the name's first letter, or nothing when the name is empty.
                Text(
                    text = leaderBoardTileData.name.take(1).uppercase(),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = FontFamily(Font(R.font.inter_regular_400))
                    )

                )
            }
        }

        // Gap between the avatar and the text block, in both layouts.
        Spacer(modifier = Modifier.size(16.dp))

        // When true, the name and score share one line with the score at the end; when false, the
        // score sits under the name.
        if (highlighted) {
            // fillMaxWidth here takes whatever width the outer Row has left after the marker and
            // avatar.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight makes a long name ellipsize so the score stays visible.
                Text(
                    text = leaderBoardTileData.name,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style =  TextStyle(
                        color = Color(0xFF3C4852),
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(R.font.manrope_semibold)),
                        fontWeight = FontWeight(600),
                        lineHeight = 20.sp
                    )
                )

                // The weighted name takes the leftover width, pushing the score to the row's end.
                Spacer(modifier = Modifier.size(16.dp))

                // The score is shown exactly as supplied, with no formatting here.
                val score = leaderBoardTileData.score

                // With maxLines 1 and no overflow setting, an over-long score is clipped rather
                // than ellipsized.
                Text(
                    text = score,
                    maxLines = 1,
                    style =  TextStyle(
                        color = Color(0xFF878C90),
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(R.font.manrope_regular)),
                        fontWeight = FontWeight(600),
                        lineHeight = 20.sp
                    )
                )
            }
        } else {
            // Without a weight, this column is measured against the remaining row width, so a long
            // name still ellipsizes at the tile's edge.
            Column(
                modifier = Modifier.wrapContentHeight()
            ) {
                Text(
                    text = leaderBoardTileData.name,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style =  TextStyle(
                        color = Color(0xFF3C4852),
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(R.font.manrope_semibold)),
                        fontWeight = FontWeight(600),
                        lineHeight = 20.sp
                    )
                )

                // A 2dp gap separates the stacked name and score lines.
                Spacer(modifier = Modifier.size(2.dp))

                val score = leaderBoardTileData.score

                // Styled like the highlighted score, so only the layout differs between the two
                // modes.
                Text(
                    text = score,
                    maxLines = 1,
                    style =  TextStyle(
                        color = Color(0xFF878C90),
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(R.font.manrope_regular)),
                        fontWeight = FontWeight(600),
                        lineHeight = 20.sp
                    )
                )
            }
        }
    }
}
