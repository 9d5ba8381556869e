// Stand-in for the Zebra EMDK device SDK (com.symbol.emdk): the result of a manager request.
package com.symbol.emdk

class EMDKResults(val statusCode: STATUS_CODE) {
    enum class STATUS_CODE { SUCCESS }
}
