/*
 * A single-method callback given the clicked view, usable as a lambda.
 */
package com.example.order2drink.Interface;

import android.view.View;

public interface IItemClickListener {
    void onClick(View view);
}
