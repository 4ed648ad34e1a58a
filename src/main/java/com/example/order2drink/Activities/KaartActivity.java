/*
 * Declares an empty class with no fields or methods.
 */
package com.example.order2drink.Activities;

public class KaartActivity {}
