package za.co.galbetro.pantry.ui.modules

// Default content type: every recipe row shares the same (null) type.
object RecipeNoKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every row lands in one reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
