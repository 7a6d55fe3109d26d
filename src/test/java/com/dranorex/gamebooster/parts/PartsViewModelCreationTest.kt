/*
 * Checks the factory that InitializerBuilder builds, as ViewModelProvider uses it, and the copy
 * behaviour of MutableCreationExtras. The first test registers one class twice and also asks for a
 * class it never registered; the second writes through a copy.
 */
package com.dranorex.gamebooster.parts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.creation.CreationExtras
import viewmodel.creation.InitializerBuilder
import viewmodel.creation.MutableCreationExtras

@RunWith(RobolectricTestRunner::class)
class PartsViewModelCreationTest {
    /**
     * Named carries a value, so the test can tell which of the two initializers made the instance.
     */
    class Named(val name: String) : ViewModel()
    /**
     * Other is never registered, so asking for it takes the factory's refusal path.
     */
    class Other : ViewModel()

    // The built factory gives ViewModelProvider the registered model; the last initializer wins.
    @Test
    fun factoryCreatesTheLastRegisteredModel() {
        val builder = InitializerBuilder()
        builder.addInitializer(Named::class) { Named("first") }
        builder.addInitializer(Named::class) { Named("last") }
        /**
         * The store is fresh, so the get below must create an instance and cannot reuse a cached
         * one.
         */
        val provider = ViewModelProvider(ViewModelStore(), builder.build())
        assertEquals("last", provider.get(Named::class.java).name)
        try {
            provider.get(Other::class.java)
            // This line runs only if get returns; the catch needs an IllegalArgumentException
            // whose message names the class.
            throw AssertionError("an unregistered class must be refused")
        } catch (e: IllegalArgumentException) {
            assertEquals("No initializer set for given class ${Other::class.java.name}", e.message)
        }
    }

    @Test
    fun mutableExtrasSetGetAndCopy() {
        val key = object : CreationExtras.Key<String> {}
        val extras = MutableCreationExtras()
        assertNull(extras[key])
        extras.set(key, "a")
        // The copy starts with the entries of extras, and a set on the copy must leave extras
        // unchanged, as the asserts show.
        val copy = MutableCreationExtras(extras)
        copy.set(key, "b")
        assertEquals("a", extras[key])
        assertEquals("b", copy[key])
    }
}
