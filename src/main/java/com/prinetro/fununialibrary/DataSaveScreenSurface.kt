/*
 * Shows a white rounded card with the message held in doneMessage and a single confirm button.
 * Pressing the button sets doneMessage to an empty string. The card reads doneMessage.value while
 * composing, so Compose redraws it whenever that shared state changes. The state comes from the
 * caller.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DataSaveScreenSurface(doneMessage: MutableState<String>) {
                        Surface(
                            shape = RoundedCornerShape(18.dp),
                            color = Color.White,
                            border = BorderStroke(1.dp, Color(0xFFE6E1D6))
                        ) {
                            Column(
                                Modifier.padding(22.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Reading .value here subscribes this composable to the state, so
                                // any new message assigned elsewhere shows up on the next
                                // recomposition.
                                Text(doneMessage.value, color = Color(0xFF163228), fontSize = 16.sp)
                                Button(
                                    onClick = { doneMessage.value = "" },
                                    modifier = Modifier.padding(top = 18.dp).align(Alignment.End),
                                    colors = ButtonDefaults.buttonColors(Color(0xFF1B6B43))
                                ) {
                                    Text("ঠিক আছে")
                                }
                            }
                        }
}
