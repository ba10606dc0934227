// ReviewAdFunction kind else (kotlinx.coroutines internal), cut from app/ui/ReviewAdFunction.kt; not compiled.
import nb.d1_2
            else -> {
                (receiver as d1_2).k(value as Throwable)
                Unit
            }
