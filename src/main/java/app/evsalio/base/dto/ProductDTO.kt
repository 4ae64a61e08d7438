/*
 * Describes a product by its sku and Name strings plus a bought Boolean flag.
 */
package app.evsalio.base.dto

data class ProductDTO(var sku: String, var Name: String, var bought: Boolean)
