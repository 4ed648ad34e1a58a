/*
 * A ViewModel with no state or methods of its own.
 */
package com.example.order2drink.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
