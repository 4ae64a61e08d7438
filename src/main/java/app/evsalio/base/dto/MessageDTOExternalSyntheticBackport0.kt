package app.evsalio.base.dto
